/*
 * Runs the eav operations as the program joins them: Camel finds EAVComponent for the eav scheme, the
 * producer hands the exchange to the operation that OperationFactory holds, and the operation calls
 * EAVProcessorImpl over the entity and attribute services, Hibernate and an in-memory H2 database
 * built from the project's hibernate.cfg.xml. The test only does the containers' part: it wires the
 * services as the Blueprint does and hands the operations to the factory as SCR does.
 */
package ru.alrevia.eav.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.List;
import java.util.UUID;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.support.DefaultExchange;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import ru.alrevia.eav.component.exception.UnknownOperationException;
import ru.alrevia.eav.component.operation.*;
import ru.alrevia.eav.jpa.attribute.Attribute;
import ru.alrevia.eav.jpa.attribute.AttributeServiceImpl;
import ru.alrevia.eav.jpa.attribute.value.AttributeValueType;
import ru.alrevia.eav.jpa.attribute.value.JSONDeterminant;
import ru.alrevia.eav.jpa.entity.Entity;
import ru.alrevia.eav.jpa.entity.EntityServiceImpl;
import ru.alrevia.eav.service.EAVProcessor;
import ru.alrevia.eav.service.EAVProcessorImpl;
import ru.alrevia.eav.service.exception.ExternalEntityIsParentException;

/**
 * setUp builds a new database, services, operations and Camel context for every test, so data made
 * in one test never reaches another.
 */
public class EAVComponentTest {

	/**
	 * Query parameters for the entity named order of the external pair 1/crm, which most operation
	 * URIs below start from.
	 */
	private static final String ORDER = "externalId=1&externalType=crm&entityName=order";

	/**
	 * Rebuilt before each test and closed after it; processor and attributeService are also called
	 * directly to set up data and check results without going through Camel.
	 */
	private SessionFactory sessionFactory;
	private AttributeServiceImpl attributeService;
	private EAVProcessorImpl processor;
	private OperationFactory factory;
	private CamelContext context;

	@BeforeEach
	@SuppressWarnings("unchecked")
	void setUp() throws Exception {
		// configure() reads hibernate.cfg.xml from the classpath and only the URL is replaced. The
		// random UUID in the H2 name gives each test an empty database, and DB_CLOSE_DELAY=-1
		// keeps that in-memory database alive between sessions instead of dropping it when the
		// last connection closes.
		sessionFactory = new Configuration().configure()
				.setProperty("hibernate.connection.url", "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1")
				.buildSessionFactory();
		// The services share one session factory and one attribute service, so what one writes the
		// others read from the same database.
		attributeService = new AttributeServiceImpl();
		attributeService.setSessionFactory(sessionFactory);
		EntityServiceImpl entityService = new EntityServiceImpl();
		entityService.setSessionFactory(sessionFactory);
		entityService.setAttributeService(attributeService);
		processor = new EAVProcessorImpl();
		processor.setEntityService(entityService);
		processor.setAttributeService(attributeService);

		// The factory is built bare; operations reach it only through processOperation, with
		// references from the mocked bundle context.
		factory = new OperationFactory();
		BundleContext bundleContext = mock(BundleContext.class);
		// One instance of each of the seventeen operation classes that the Operations tests send.
		for (Operation<EAVEndpoint> operation : List.of(new CreatePrimitive(), new CreateComplex(),
				new GetEntityWithValues(), new FetchEntityWithValues(), new GetEntityNamedAttributes(),
				new GetEntityByNameAndAttributeValue(), new GetByAttributeSet(), new GetByExternalEntity(),
				new UpdateAttribute(), new DeleteEntity(), new DeleteExternalEntity(),
				new DeleteAllEntityAttributes(), new DeleteAllEntityAttributesByName(), new CombineEntities(),
				new GetParentEntity(), new GetChildEntities(), new GetChildEntitiesByName())) {
			// Reflection lets one loop serve every operation class; getMethod finds only a public
			// setEavProcessor taking exactly EAVProcessor, and if it is absent a
			// NoSuchMethodException fails setUp.
			operation.getClass().getMethod("setEavProcessor", EAVProcessor.class).invoke(operation, processor);
			// Each operation gets its own mock reference; the stub makes the mocked bundle context
			// return this operation only for that reference, which is how the factory turns the
			// reference into the operation.
			ServiceReference<Operation<EAVEndpoint>> reference = mock(ServiceReference.class);
			when(bundleContext.getService(reference)).thenReturn(operation);
			factory.processOperation(reference);
		}
		// SCR binds the operations before it activates the factory
		factory.activate(bundleContext);
		// No eav component is added here, so Camel resolves the eav scheme itself when send asks
		// for an endpoint; the context needs no routes to start.
		context = new DefaultCamelContext();
		context.start();
	}

	@AfterEach
	void tearDown() {
		context.stop();
		sessionFactory.close();
	}

	/**
	 * Each call creates a new producer, so the factory must be set on every one before process.
	 * The exchange starts empty, so the operation takes all of its input from the URI parameters
	 * and leaves its result in the in body. Exceptions from process reach the caller, and the
	 * Rules tests rely on that.
	 */
	private Object send(String uri) throws Exception {
		EAVProducer producer = (EAVProducer) context.getEndpoint(uri).createProducer();
		producer.setFactory(factory);
		Exchange exchange = new DefaultExchange(context);
		producer.process(exchange);
		return exchange.getIn().getBody();
	}

	/**
	 * Sets up data straight through the processor, bypassing Camel, with externalType crm and a
	 * fixed login; it keeps the Java type of value, which a URI parameter cannot carry.
	 */
	private void create(String externalId, String entityName, String attributeName, Object value) throws Exception {
		processor.createPrimitive(externalId, "crm", entityName, attributeName, value, "bob");
	}

	/**
	 * Reads back the attributes of the entity externalId/crm with the given name; the tests take
	 * position 0 and rely on the order they come back in.
	 */
	private List<Attribute> attributes(String externalId, String entityName) {
		return processor.getEntityWithValues(externalId, "crm", entityName).getAttributes();
	}

	/**
	 * Makes a parent with externalId P under crm over the entities of the given externalIds, as
	 * the combineEntities operation does.
	 */
	private Entity combine(String... externalIds) throws Exception {
		return processor.combineEntities("P", "crm", "bob", externalIds);
	}

	@Nested
	class Operations {

		@Test
		void createPrimitive() throws Exception {
			// The body is true, and the string NEW lands in textValue.
			assertEquals(true, send("eav:createPrimitive?" + ORDER + "&attributeName=status&attributeValue=NEW&login=bob"));
			assertEquals("NEW", attributes("1", "order").get(0).getTextValue());
		}

		@Test
		void createComplexAddsAnEntityEachTime() throws Exception {
			// RAW(...) makes Camel keep the JSON verbatim instead of decoding its braces and
			// quotes. Sending the same URI twice yields two entities under 1/crm, so the existing
			// entity is not reused.
			String uri = "eav:createComplex?" + ORDER + "&attributeName=body&attributeValue=RAW({\"a\":1})&complexType=JSON&login=bob";
			assertEquals(true, send(uri));
			assertEquals(true, send(uri));
			List<Entity> entities = processor.getByExternalEntity("1", "crm");
			assertEquals(2, entities.size());
			assertEquals("{\"a\":1}", entities.get(0).getAttributes().get(0).getTextValue());
		}

		@Test
		void getEntityWithValues() throws Exception {
			create("1", "order", "status", "NEW");
			// The attributes are still readable through getAttributes on the entity returned in
			// the body.
			Entity entity = (Entity) send("eav:getEntityWithValues?" + ORDER);
			assertEquals("order", entity.getName());
			assertEquals("NEW", entity.getAttributes().get(0).getTextValue());
		}

		@Test
		void fetchEntityWithValuesGivesNullForNoEntity() throws Exception {
			create("1", "order", "status", "NEW");
			assertEquals("NEW", ((Entity) send("eav:fetchEntityWithValues?" + ORDER)).getAttributes().get(0).getTextValue());
			// Same pair, but the name invoice matches nothing, and fetch answers null in the body.
			assertNull(send("eav:fetchEntityWithValues?externalId=1&externalType=crm&entityName=invoice"));
		}

		@Test
		void getEntityNamedAttributes() throws Exception {
			create("1", "order", "status", "NEW");
			create("1", "order", "note", "urgent");
			// Of the two attributes, only the one named note comes back.
			List<?> found = (List<?>) send("eav:getEntityNamedAttributes?" + ORDER + "&attributeName=note");
			assertEquals(1, found.size());
			assertEquals("urgent", ((Attribute) found.get(0)).getTextValue());
		}

		@Test
		void getEntityByNameAndAttributeValue() throws Exception {
			create("1", "order", "status", "NEW");
			create("2", "order", "status", "OLD");
			// No external pair is given, so the lookup runs over every entity named order; only
			// externalId 2 holds status OLD.
			Entity entity = (Entity) send("eav:getEntityByNameAndAttributeValue?entityName=order&attributeName=status&attributeValue=OLD");
			assertEquals("2", entity.getExternalId());
		}

		@Test
		void getByAttributeSetMatchesEveryTriple() throws Exception {
			create("1", "order", "status", "NEW");
			create("1", "order", "color", "red");
			create("2", "order", "status", "NEW");
			create("2", "order", "color", "blue");
			// The comma lists pair up by position into the triples (order, status, NEW) and
			// (order, color, red). Entity 1 matches both, entity 2 only the first, so one result.
			List<?> found = (List<?>) send("eav:getByAttributeSet?entityName=order,order&attributeName=status,color&attributeValue=NEW,red");
			assertEquals(1, found.size());
			assertEquals("1", ((Entity) found.get(0)).getExternalId());
		}

		@Test
		void getByExternalEntity() throws Exception {
			create("1", "order", "status", "NEW");
			create("1", "invoice", "sum", "10");
			create("2", "order", "status", "NEW");
			// All entities of pair 1/crm whatever their name: order and invoice give 2, and the
			// entity of externalId 2 is left out.
			List<?> found = (List<?>) send("eav:getByExternalEntity?externalId=1&externalType=crm");
			assertEquals(2, found.size());
		}

		@Test
		void updateAttribute() throws Exception {
			create("1", "order", "status", "NEW");
			assertEquals(true, send("eav:updateAttribute?" + ORDER + "&attributeName=status&attributeValue=DONE&login=bob"));
			assertEquals("DONE", attributes("1", "order").get(0).getTextValue());
			// "0" and an empty value are accepted and stored as given, unlike externalId, where
			// Rules shows both refused.
			for (String value : new String[] { "0", "" }) {
				assertEquals(true, send("eav:updateAttribute?" + ORDER + "&attributeName=status&attributeValue=" + value + "&login=bob"));
				assertEquals(value, attributes("1", "order").get(0).getTextValue());
			}
		}

		@Test
		void deleteEntity() throws Exception {
			create("1", "order", "status", "NEW");
			assertEquals(true, send("eav:deleteEntity?" + ORDER));
			assertNull(processor.fetchEntityWithValues("1", "crm", "order"));
			// Deleting the entity also removes its attribute rows, leaving the attribute table
			// empty.
			assertTrue(attributeService.list().isEmpty());
		}

		@Test
		void deleteExternalEntity() throws Exception {
			create("1", "order", "status", "NEW");
			create("1", "invoice", "sum", "10");
			assertEquals(true, send("eav:deleteExternalEntity?externalId=1&externalType=crm"));
			// Every entity of the pair goes, order and invoice alike, with all their attributes.
			assertTrue(processor.getByExternalEntity("1", "crm").isEmpty());
			assertTrue(attributeService.list().isEmpty());
		}

		@Test
		void deleteAllEntityAttributes() throws Exception {
			create("1", "order", "status", "NEW");
			create("1", "order", "note", "urgent");
			assertEquals(true, send("eav:deleteAllEntityAttributes?" + ORDER));
			// The entity itself remains; only its attribute list is empty.
			assertTrue(attributes("1", "order").isEmpty());
		}

		@Test
		void deleteAllEntityAttributesByName() throws Exception {
			create("1", "order", "status", "NEW");
			create("1", "order", "note", "urgent");
			// Only attributes named status are removed, so note survives as the sole one.
			assertEquals(true, send("eav:deleteAllEntityAttributesByName?" + ORDER + "&attributeName=status"));
			assertEquals("urgent", attributes("1", "order").get(0).getTextValue());
			assertEquals(1, attributes("1", "order").size());
		}

		@Test
		void combineEntities() throws Exception {
			create("1", "order", "status", "NEW");
			create("2", "invoice", "sum", "10");
			// externalId=1,2 names the children under crm. The operation makes a new entity named
			// PARENT with externalId P, sets each child's parentId to its id, and returns it in
			// the body.
			Entity parent = (Entity) send("eav:combineEntities?parentExternalId=P&externalType=crm&externalId=1,2&login=bob");
			assertEquals("PARENT", parent.getName());
			assertEquals("P", parent.getExternalId());
			assertEquals(parent.getId(), processor.getEntityWithValues("1", "crm", "order").getParentId());
			assertEquals(parent.getId(), processor.getEntityWithValues("2", "crm", "invoice").getParentId());
		}

		@Test
		void getParentEntity() throws Exception {
			create("1", "order", "status", "NEW");
			Entity parent = combine("1");
			// Looked up from the child pair 1/crm, the answer is that same parent.
			assertEquals(parent.getId(), ((Entity) send("eav:getParentEntity?externalId=1&externalType=crm")).getId());
		}

		@Test
		void getChildEntities() throws Exception {
			create("1", "order", "status", "NEW");
			create("2", "invoice", "sum", "10");
			combine("1", "2");
			// Children are found from the parent's pair P/crm: both order and invoice.
			assertEquals(2, ((List<?>) send("eav:getChildEntities?externalId=P&externalType=crm")).size());
		}

		@Test
		void getChildEntitiesByName() throws Exception {
			create("1", "order", "status", "NEW");
			create("2", "invoice", "sum", "10");
			combine("1", "2");
			// entityName narrows the children to invoice, the one of externalId 2.
			List<?> found = (List<?>) send("eav:getChildEntitiesByName?externalId=P&externalType=crm&entityName=invoice");
			assertEquals(1, found.size());
			assertEquals("2", ((Entity) found.get(0)).getExternalId());
		}
	}

	/**
	 * Static nested, so an instance needs no enclosing test object. It has no no-arg constructor,
	 * so rebuilding it from JSON depends on the deserializer creating objects without one.
	 */
	public static class Price {
		String currency;
		long amount;

		Price(String currency, long amount) {
			this.currency = currency;
			this.amount = amount;
		}
	}

	@Test
	void directCallersStoreTypedValuesInTheirOwnColumns() throws Exception {
		// Values passed as Java objects land by their class: a Long in longValue, a Double in
		// doubleValue, a Gson tree as compact JSON text in textValue.
		create("1", "order", "amount", 42L);
		create("1", "order", "rate", 0.5);
		create("1", "order", "tags", JsonParser.parseString("[\"a\"]"));
		// An object given to createComplex with JSON is stored as JSON text with its class name in
		// text2Value; the String on the next line is taken as JSON already.
		processor.createComplex("1", "crm", "price", "value", new Price("RUB", 100), "JSON", "bob");
		processor.createComplex("1", "crm", "raw", "value", "{\"b\":2}", "JSON", "bob");

		assertEquals(42L, processor.getEntityNamedAttributes("1", "crm", "order", "amount").get(0).getLongValue());
		assertEquals(0.5, processor.getEntityNamedAttributes("1", "crm", "order", "rate").get(0).getDoubleValue());
		assertEquals("[\"a\"]", processor.getEntityNamedAttributes("1", "crm", "order", "tags").get(0).getTextValue());

		JSONDeterminant json = (JSONDeterminant) AttributeValueType.JSON.getDeterminant();
		Attribute price = processor.getEntityNamedAttributes("1", "crm", "price", "value").get(0);
		assertEquals(Price.class.getName(), price.getText2Value());
		// getCastedValue loads the class named in text2Value through the given class loader, which
		// must be able to see Price, and rebuilds currency and amount.
		Price rebuilt = (Price) json.getCastedValue(price, getClass().getClassLoader());
		assertEquals("RUB", rebuilt.currency);
		assertEquals(100, rebuilt.amount);
		// a String is kept as ready JSON without a class name and comes back as a tree
		Attribute raw = processor.getEntityNamedAttributes("1", "crm", "raw", "value").get(0);
		assertInstanceOf(JsonElement.class, json.getCastedValue(raw, getClass().getClassLoader()));
		// a text value set to null is cleared, not stored as the word null
		attributeService.update(raw.getId(), AttributeValueType.TEXT, null);
		assertNull(processor.getEntityNamedAttributes("1", "crm", "raw", "value").get(0).getTextValue());
	}

	@Nested
	class Rules {

		@Test
		void unknownOperationIsRefused() {
			// An operation name the factory does not hold fails inside send with
			// UnknownOperationException instead of giving a result.
			assertThrows(UnknownOperationException.class, () -> send("eav:noSuchOperation?externalId=1"));
		}

		@Test
		void missingEmptyOrZeroParameterIsRefused() throws Exception {
			// Three cases (externalId absent, empty, and "0") are each refused with the same
			// message, so "0" counts as empty here.
			for (String externalId : new String[] { "", "&externalId=", "&externalId=0" }) {
				IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
						() -> send("eav:getByExternalEntity?externalType=crm" + externalId));
				assertEquals("One or more parameters empty!", e.getMessage());
			}
			create("1", "order", "status", "NEW");
			// With attributeValue left out the update is refused before anything is written, and
			// the value stays NEW.
			assertThrows(IllegalArgumentException.class,
					() -> send("eav:updateAttribute?" + ORDER + "&attributeName=status&login=bob"));
			assertEquals("NEW", attributes("1", "order").get(0).getTextValue());
		}

		@Test
		void pairOwningParentRefusesCreateUpdateAndCombine() throws Exception {
			create("1", "order", "status", "NEW");
			// After this, the pair P/crm owns a PARENT entity.
			combine("1");
			String parent = "externalId=P&externalType=crm&entityName=PARENT&attributeName=status&attributeValue=X&login=bob";
			// With P/crm owning a parent, creating or updating attributes under it is refused, and
			// so is using P as a child of a new combine; the last assertion shows the refused call
			// left no parent Q behind.
			assertThrows(ExternalEntityIsParentException.class, () -> send("eav:createPrimitive?" + parent));
			assertThrows(ExternalEntityIsParentException.class, () -> send("eav:updateAttribute?" + parent));
			assertThrows(ExternalEntityIsParentException.class,
					() -> send("eav:combineEntities?parentExternalId=Q&externalType=crm&externalId=1,P&login=bob"));
			assertNull(processor.fetchEntityWithValues("Q", "crm", "PARENT"));
		}

		@Test
		void updateAttributeAnswersFalseWhenTheValueIsAlreadyHeldOrNoAttributeIsLeft() throws Exception {
			create("1", "order", "status", "NEW");
			create("2", "order", "status", "OLD");
			// Entity 1 is asked to take OLD, which entity 2 of the same name already holds for
			// status; the answer is false and NEW stays.
			assertEquals(false, send("eav:updateAttribute?" + ORDER + "&attributeName=status&attributeValue=OLD&login=bob"));
			assertEquals("NEW", attributes("1", "order").get(0).getTextValue());
			send("eav:deleteAllEntityAttributes?" + ORDER);
			// With no status attribute left, the update answers false and creates none.
			assertEquals(false, send("eav:updateAttribute?" + ORDER + "&attributeName=status&attributeValue=DONE&login=bob"));
			assertTrue(attributes("1", "order").isEmpty());
		}

		@Test
		void getChildEntitiesWithoutParentIsNull() throws Exception {
			create("1", "order", "status", "NEW");
			// Pair 1/crm owns no parent entity, so the body is null, not an empty list.
			assertNull(send("eav:getChildEntities?externalId=1&externalType=crm"));
		}

		@Test
		void removingParentRemovesItsChildren() throws Exception {
			create("1", "order", "status", "NEW");
			create("2", "invoice", "sum", "10");
			combine("1", "2");
			// Deleting the PARENT entity also deletes both children and every attribute.
			assertEquals(true, send("eav:deleteEntity?externalId=P&externalType=crm&entityName=PARENT"));
			assertTrue(processor.getByExternalEntity("1", "crm").isEmpty());
			assertTrue(processor.getByExternalEntity("2", "crm").isEmpty());
			assertTrue(attributeService.list().isEmpty());
		}

		@Test
		void parentLeftWithoutChildrenIsRemoved() throws Exception {
			create("1", "order", "status", "NEW");
			create("1", "invoice", "sum", "10");
			create("2", "order", "status", "OLD");
			combine("1", "2");
			// The parent is over order/1, invoice/1 and order/2. Deleting order/2 leaves two
			// children, so PARENT stays. Deleting pair 1 then removes the last two, and PARENT
			// goes with them.
			assertEquals(true, send("eav:deleteEntity?externalId=2&externalType=crm&entityName=order"));
			assertEquals("PARENT", processor.fetchEntityWithValues("P", "crm", "PARENT").getName());
			assertEquals(true, send("eav:deleteExternalEntity?externalId=1&externalType=crm"));
			assertNull(processor.fetchEntityWithValues("P", "crm", "PARENT"));
			assertTrue(attributeService.list().isEmpty());
		}

		@Test
		void attributeSetListsOfDifferentLengthsAreRefused() throws Exception {
			// The lists have lengths 2, 1 and 1 and are refused with a message naming
			// listByAttributeSet.
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
					() -> send("eav:getByAttributeSet?entityName=order,order&attributeName=status&attributeValue=NEW"));
			assertEquals("Method listByAttributeSet input parameters size not equal", e.getMessage());
		}
	}
}
