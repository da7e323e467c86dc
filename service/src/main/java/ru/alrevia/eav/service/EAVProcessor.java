package ru.alrevia.eav.service;

import java.util.List;

import ru.alrevia.eav.jpa.attribute.Attribute;
import ru.alrevia.eav.jpa.entity.Entity;

/**
 * Проессор для сохранения/получения/изменения EAV модели в базе данных
 *
 */

public interface EAVProcessor {
    // CREATE entity attribute

    /**
     * Добавляет сущнсоть атрибута с примитивным значением
     *
     * @param externalId     id внешней сущности, с которой связана сущнсоть
     * @param externalType   тип внешней системы, с которой связана сущность
     * @param entityName     имя сущности
     * @param attributeName  имя атрибута
     * @param createdBy      кто создал атрибут
     * @throws ExternalEntityIsParentException
     */
    boolean createPrimitive(String externalId, String externalType, String entityName, String attributeName,
                            Object value, String createdBy) throws Exception;

    /**
     * Добавляет сущнсоть атрибута со сложным значением
     *
     * @param externalId     id внешней сущности, с которой связана сущнсоть
     * @param externalType   тип внешней системы, с которой связана сущность
     * @param entityName     имя сущности
     * @param attributeName  имя атрибута
     * @param createdBy      кто создал атрибут
     * @throws ExternalEntityIsParentException
     */
    boolean createComplex(String externalId, String externalType, String entityName, String attributeName, Object value,
                          String type, String createdBy) throws Exception;

    // LIST ENTITY WITH NAMED ATTRIBUTE

    /**
     * Получение сущности со всеми атрибутами и значениями
     *
     * @param externalId    id внешней сущности, с которой связана сущнсоть
     * @param externalType  тип внешней системы, с которой связана сущность
     * @param name          имя описателя сущности
     * @return сущность
     */
    Entity getEntityWithValues(String externalId, String externalType, String name);

    /**
     * Получение сущности со всеми атрибутами и значениями
     *
     * @param externalId    id внешней сущности, с которой связана сущнсоть
     * @param externalType  тип внешней системы, с которой связана сущность
     * @param name          имя описателя сущности
     * @return сущность (может быть null)
     */
    Entity fetchEntityWithValues(String externalId, String externalType, String name);

    /**
     * Получение списка атрибутов по имени
     *
     * @param externalId       id внешней сущности, с которой связана сущнсоть
     * @param externalType     тип внешней системы, с которой связана сущность
     * @param name             имя описателя сущности
     * @param attributeName    имя атрибута
     * @return найденные атрибуты
     */
    List<Attribute> getEntityNamedAttributes(String externalId, String externalType, String name, String attributeName);

    /**
     * Получение сущности по значению атрибута
     *
     * @param entityName       имя описателя сущности
     * @param attributeName    имя атрибута
     * @param value:           значение атрибута
     * @return найденная сущность
     */
    Entity getEntityByNameAndAttributeValue(String entityName, String attributeName, Object value);

    // PARENT ENTITIES

    /**
     * Получение сущности-родителя
     *
     * @param externalId    id внешней сущности, с которой связана сущнсоть
     * @param externalType  тип внешней системы, с которой связана сущность
     * @return найденная сущность
     */
    Entity getParentEntity(String externalId, String externalType);

    /**
     * Получение списка дочерних сущностей
     *
     * @param externalId    id внешней сущности, с которой связана сущнсоть
     * @param externalType  тип внешней системы, с которой связана сущность
     * @return найденные сущности
     */
    List<Entity> getChildEntities(String externalId, String externalType);

    /**
     * Получение списка дочерних сущностей по имени
     *
     * @param externalId    id внешней сущности, с которой связана сущнсоть
     * @param externalType  тип внешней системы, с которой связана сущность
     * @param name          имя описателя сущности
     * @return найденные сущности
     */
    List<Entity> getChildEntitiesByName(String externalId, String externalType, String name);

    /**
     * Получение списка сущностей по id внешней сущности
     *
     * @param externalId    id внешней сущности, с которой связана сущнсоть
     * @param externalType  тип внешней системы, с которой связана сущность
     * @return найденные сущности
     */
    List<Entity> getByExternalEntity(String externalId, String externalType);

    /**
     * Получение списка сущностей на основе данных массивов, переданных как аргументы
     *
     * @param entityName       массив имен
     * @param attributeName    массив наименований атрибутов
     * @param values           массив значений
     * @return найденные сущности
     */
    List<Entity> getByAttributeSet(List<String> entityName, List<String> attributeName, List<Object> values);

    // UPDATE

    /**
     * Обновление первого атрибута сущности
     *
     * @param externalId       id внешней сущности, с которой связана сущнсоть
     * @param externalType     тип внешней системы, с которой связана сущность
     * @param entityName       имя сущности
     * @param attributeName    имя атрибута
     * @param value:           новое значение атрибута
     * @param editedBy         кто отредактировал/добавил
     * @return статус успешности приеменения
     * @throws ExternalEntityIsParentException
     */
    boolean updateAttribute(String externalId, String externalType, String entityName, String attributeName,
                            Object value, String editedBy) throws Exception;

    // DELETE

    /**
     * Удаление сущности-описателя по external_id
     *
     * @param externalId    id внешней сущности, с которой связана сущнсоть
     * @param externalType  тип внешней системы, с которой связана сущность
     * @return результат удаления
     */
    boolean deleteExternalEntity(String externalId, String externalType);

    /**
     * Удаление сущности-описателя по имени
     *
     * @param externalId    id внешней сущности, с которой связана сущнсоть
     * @param externalType  тип внешней системы, с которой связана сущность
     * @param name          имя описателя сущности
     * @return результат удаления
     */
    boolean deleteEntity(String externalId, String externalType, String name);

    /**
     * Удаление всех атрибутов (и их значений) у найденной сущности по имени
     *
     * @param externalId       id внешней сущности, с которой связана сущнсоть
     * @param externalType     тип внешней системы, с которой связана сущность
     * @param entityName       имя сущности
     * @return результат удаления
     */
    boolean deleteAllEntityAttributes(String externalId, String externalType, String entityName);

    /**
     * Удаление всех атрибутов по имени у найденной сущности
     *
     * @param externalId       id внешней сущности, с которой связана сущнсоть
     * @param externalType     тип внешней системы, с которой связана сущность
     * @param entityName       имя сущности
     * @param attributeName    имя атрибута
     * @return результат удаления
     */
    boolean deleteAllEntityAttributesByName(String externalId, String externalType, String entityName,
                                            String attributeName);

    // EXTRA METHODS

    /**
     * Объединение нескольких Entity-descriptor в один для нового externalId
     *
     * @param newExternalId id внешней сущности, с которой связана сущнсоть
     * @param externalType  тип внешней системы, с которой связана сущность
     * @return результирующая сущность
     * @throws ExternalEntityIsParentException
     */
    Entity combineEntities(String newExternalId, String externalType, String editedBy, String... externalIds) throws Exception;
}
