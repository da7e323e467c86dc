/*
 * Implements the EAV processor by delegating to an EntityService and an AttributeService, which
 * are injected through setters and must both be set before any method runs. Create, update and
 * combine paths first call validateExternalEntity, which rejects any external id and type pair
 * that owns an entity named PARENT, so parent records are never written through this class. Read
 * and delete paths skip that check and pass straight to the services. Create and update resolve an
 * Entity, then hand its id to the attribute service.
 */
package ru.alrevia.eav.service;

import java.util.List;
import java.util.Optional;

import ru.alrevia.eav.jpa.attribute.Attribute;
import ru.alrevia.eav.jpa.attribute.AttributeService;
import ru.alrevia.eav.jpa.attribute.value.AttributeValueType;
import ru.alrevia.eav.jpa.entity.Entity;
import ru.alrevia.eav.jpa.entity.EntityService;
import ru.alrevia.eav.service.exception.ExternalEntityIsParentException;

public class EAVProcessorImpl implements EAVProcessor {

    /**
     * Set through setEntityService and left null if never injected, in which case every method
     * fails on its first service call.
     */
    private EntityService entityService;
    private AttributeService attributeService;

    @Override
    public boolean createPrimitive(String externalId, String externalType, String entityName, String attributeName,
                                   Object value, String createdBy) throws ExternalEntityIsParentException {
        validateExternalEntity(externalId, externalType);
        // This lookup does not fail when nothing is found, so a missing entity can be created on
        // the spot; a second call with the same entity name reuses that entity and adds one more
        // attribute to it.
        Optional<Entity> entityOpt = entityService.fetchByExternalEntityAndName(externalId, externalType, entityName);
        Entity entity;
        if (entityOpt.isEmpty()) {
            entity = entityService.add(externalId, externalType, entityName, createdBy);
        } else {
            entity = entityOpt.get();
        }
        //случай, когда entity уже содержит в себе данный атрибут с данным значением, не рассматривается в модели
        attributeService.add(entity.getId(), attributeName, AttributeValueType.valueOf(value), value);
        // Every path that completes returns true; a parent pair throws before this point instead.
        return true;
    }

    private void validateExternalEntity(String externalId, String externalType)  throws ExternalEntityIsParentException {
        // The literal name PARENT marks an external pair as a parent. For example, if the pair
        // (42, X) already owns an entity named PARENT, any create, update or combine on (42, X)
        // throws before any data is touched.
        Optional<Entity> entityOpt = entityService.fetchByExternalEntityAndName(externalId, externalType, "PARENT");
        if (entityOpt.isPresent()){
            throw new ExternalEntityIsParentException("externalId=" + externalId + ", externalType=" + externalType);
        }
    }

    @Override
    public boolean createComplex(String externalId, String externalType, String entityName, String attributeName,
                                 Object value, String type, String createdBy) throws ExternalEntityIsParentException {
        validateExternalEntity(externalId, externalType);
        // Unlike createPrimitive, this always adds a new entity instead of reusing one with the
        // same name, and the value type comes from the type argument rather than being inferred
        // from the value.
        Entity entity = entityService.add(externalId, externalType, entityName, createdBy);
        attributeService.add(entity.getId(), attributeName, AttributeValueType.valueOf(type), value);
        return true;
    }

    @Override
    public Entity getEntityWithValues(String externalId, String externalType, String name) {
        return entityService.getByExternalEntityAndName(externalId, externalType, name);
    }

    @Override
    public Entity fetchEntityWithValues(String externalId, String externalType, String name) {
        // Uses the WithoutException variant of the lookup that getEntityWithValues uses, so a
        // missing entity does not raise an error here.
        return entityService.getByExternalEntityAndNameWithoutException(externalId, externalType, name);
    }

    @Override
    public List<Attribute> getEntityNamedAttributes(String externalId, String externalType, String name, String attributeName) {
        Entity entity = entityService.getByExternalEntityAndName(externalId, externalType, name);
        // The entity is resolved first, and its id limits the search so that same-named attributes
        // on other entities are left out.
        return attributeService.listByEntityAndName(entity.getId(), attributeName);
    }

    @Override
    public Entity getEntityByNameAndAttributeValue(String entityName, String attributeName, Object value) {
        // The type is inferred from the runtime class of the value, the same way createPrimitive
        // infers it when storing.
        AttributeValueType attributeType = AttributeValueType.valueOf(value);
        return entityService.getByEntityNameAndAttributeNameAttributeValue(entityName, attributeName, attributeType, value);
    }

    @Override
    public Entity getParentEntity(String externalId, String externalType) {
        return entityService.getParent(externalId, externalType);
    }

    @Override
    public List<Entity> getChildEntities(String externalId, String externalType) {
        // Children hang off the PARENT entity of the pair, so that entity's id is the key for the
        // child listing.
        Optional<Entity> parentOpt = entityService.fetchByExternalEntityAndName(externalId, externalType, "PARENT");
        if(parentOpt.isPresent()){
            return entityService.listByParentId(parentOpt.get().getId());
        }
        // Returns null rather than an empty list when the pair has no PARENT entity, so callers
        // must check for null.
        return null;
    }

    @Override
    public List<Entity> getChildEntitiesByName(String externalId, String externalType, String name) {
        Optional<Entity> parentOpt = entityService.fetchByExternalEntityAndName(externalId, externalType, "PARENT");
        if(parentOpt.isPresent()){
            return entityService.listByParentIdAndName(parentOpt.get().getId(), name);
        }
        // Gives the same null result as getChildEntities when the pair has no PARENT entity.
        return null;
    }

    @Override
    public List<Entity> getByExternalEntity(String externalId, String externalType) {
        return entityService.listByExternalEntity(externalId, externalType);
    }

    @Override
    public List<Entity> getByAttributeSet(List<String> entityName, List<String> attributeName, List<Object> values) {
        return entityService.listByAttributeSet(entityName, attributeName, values);
    }

    @Override
    public boolean updateAttribute(String externalId, String externalType, String entityName, String attributeName,
                            Object value, String editedBy) throws ExternalEntityIsParentException {
        validateExternalEntity(externalId, externalType);
        AttributeValueType type = AttributeValueType.valueOf(value);
        // This search uses entity name, attribute name and value across all external pairs. If any
        // entity already holds that value, the method returns false without writing, so setting a
        // value that already sits on another pair's entity changes nothing.
        Optional<Entity> entityOpt = entityService.fetchByEntityNameAndAttributeNameAttributeValue(entityName, attributeName, type, value);
        if(entityOpt.isPresent()){
            return false;
        }
        // Reached only when no match was found; this entity's attribute list supplies the id of
        // the attribute to change.
        Entity entity = entityService.getByExternalEntityAndName(externalId, externalType, entityName);
        List<Attribute> attributes = entity.getAttributes();

        // обновляется первый найденный атрибут сущности
        Optional<Attribute> attrOpt = attributes.stream().findFirst();
        // An entity with no attribute left has nothing to update.
        if (attrOpt.isEmpty()) {
            return false;
        }
        // The stored type and value are replaced together, using the type inferred from the new
        // value.
        attributeService.update(attrOpt.get().getId(), type, value);
        return true;
    }

    @Override
    public boolean deleteExternalEntity(String externalId, String externalType) {
        entityService.removeExternalEntity(externalId, externalType);
        return true;
    }

    @Override
    public boolean deleteEntity(String externalId, String externalType, String entityName) {
        Entity entity = entityService.getByExternalEntityAndName(externalId, externalType, entityName);
        // The entity is resolved before removal, so the service receives the loaded object rather
        // than a key.
        entityService.remove(entity);
        return true;
    }

    @Override
    public boolean deleteAllEntityAttributes(String externalId, String externalType, String entityName) {
        Entity entity = entityService.getByExternalEntityAndName(externalId, externalType, entityName);
        // Removes attributes by entity id and leaves the entity itself in place.
        attributeService.removeByEntity(entity.getId());
        return true;
    }

    @Override
    public boolean deleteAllEntityAttributesByName(String externalId, String externalType, String entityName, String attributeName) {
        Entity entity = entityService.getByExternalEntityAndName(externalId, externalType, entityName);
        // Only attributes with this name on the resolved entity are removed.
        attributeService.removeByEntityAndName(entity.getId(), attributeName);
        return true;
    }

    @Override
    public Entity combineEntities(String newExternalId, String externalType, String editedBy, String... externalIds)
            throws ExternalEntityIsParentException {
        // Every source id is checked before combine runs, so a single parent among them aborts the
        // merge with nothing combined. An empty externalIds array skips the loop.
        for (String exId : externalIds){
            validateExternalEntity(exId, externalType);
        }
        return entityService.combine(newExternalId, externalType, editedBy, externalIds);
    }

    public EntityService getEntityService() {
        return entityService;
    }

    public void setEntityService(EntityService entityService) {
        // Setter injection with no null check; passing null makes later calls fail.
        this.entityService = entityService;
    }

    public AttributeService getAttributeService() {
        return attributeService;
    }

    public void setAttributeService(AttributeService attributeService) {
        this.attributeService = attributeService;
    }

}
