package org.cyberix.service.script;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.persistence.EntityManager;

import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.AccountEntity;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.AccountingCode;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.InvoiceSubCategory;
import org.cyberix.model.billing.InvoiceType;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionTerminationReason;
import org.cyberix.model.billing.Tax;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.ChargeTemplate;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.CustomerSequence;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.mediation.Access;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.DDPaymentMethod;
import org.cyberix.model.payments.PaymentMethod;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.base.PersistenceService;
import org.h2.tools.RunScript;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.model.naming.CamelCaseToUnderscoresNamingStrategy;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.H2Dialect;

/**
 * Stand-in for the host platform: plays the host's part for one script run. It starts an empty in-memory
 * database, creates the schema from the entities, runs the shipped custom-tables.sql and the data files,
 * builds the script and runs execute in one transaction.
 *
 * <pre>
 * java ... ScriptRunner &lt;data.sql&gt;... &lt;script class&gt; [name=value]...
 * </pre>
 *
 * A value "Entity:id" is that entity, "Entity:*" the list of all its rows, anything else a string.
 */
public class ScriptRunner {

    private static final List<Class<?>> ENTITIES = List.of(Seller.class, AccountingCode.class, BillingCycle.class,
            ChargeInstance.class, Invoice.class, InvoiceSubCategory.class, InvoiceType.class, RatedTransaction.class,
            Subscription.class, SubscriptionTerminationReason.class, Tax.class, WalletOperation.class,
            ChargeTemplate.class, OfferTemplate.class, AccountEntity.class, Customer.class, CustomerAccount.class,
            BillingAccount.class, UserAccount.class, CustomerSequence.class, Provider.class, Access.class,
            PaymentMethod.class, DDPaymentMethod.class, EDR.class, PointOfDeliveryElec.class);

    private static SessionFactory sessionFactory;

    static {
        // Hibernate logs through slf4j, whose settings (simplelogger.properties) keep it to errors.
        System.setProperty("org.jboss.logging.provider", "slf4j");
    }

    private final EntityManager entityManager;

    /** A new empty database, with the schema and the shipped custom tables; the previous one is closed. */
    public ScriptRunner() {
        if (sessionFactory != null) {
            sessionFactory.close();
        }
        Configuration configuration = new Configuration()
                .setProperty(AvailableSettings.URL, "jdbc:h2:mem:host;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;"
                        + "DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE")
                .setProperty(AvailableSettings.DIALECT, H2Dialect.class.getName())
                .setProperty(AvailableSettings.HBM2DDL_AUTO, "create");
        configuration.setPhysicalNamingStrategy(new CamelCaseToUnderscoresNamingStrategy());
        ENTITIES.forEach(configuration::addAnnotatedClass);
        sessionFactory = configuration.buildSessionFactory();
        entityManager = sessionFactory.createEntityManager();
        PersistenceService.setEntityManager(entityManager);
        InputStream customTables = getClass().getResourceAsStream("/custom-tables.sql");
        if (customTables != null) {
            load(new InputStreamReader(customTables, StandardCharsets.UTF_8));
        }
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    /** Runs the SQL statements of a data file. */
    public ScriptRunner load(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            load(reader);
        }
        return this;
    }

    /** Runs the SQL statements read from this reader, in one transaction. */
    public ScriptRunner load(Reader sql) {
        entityManager.getTransaction().begin();
        entityManager.unwrap(Session.class).doWork(connection -> RunScript.execute(connection, sql));
        entityManager.getTransaction().commit();
        return this;
    }

    /**
     * Builds the script and runs execute on a context made of the name=value pairs, in one transaction
     * (rolled back if execute throws). Gives the context back.
     */
    public Map<String, Object> run(Class<? extends Script> scriptClass, String... values)
            throws ReflectiveOperationException {
        Map<String, Object> context = new TreeMap<>();
        entityManager.getTransaction().begin();
        try {
            for (String value : values) {
                int equals = value.indexOf('=');
                context.put(value.substring(0, equals), toContextValue(value.substring(equals + 1)));
            }
            scriptClass.getDeclaredConstructor().newInstance().execute(context);
            entityManager.getTransaction().commit();
        } finally {
            if (entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
        }
        entityManager.clear();
        return context;
    }

    private Object toContextValue(String value) {
        int colon = value.indexOf(':');
        Class<?> entityClass = colon < 0 ? null
                : ENTITIES.stream().filter(type -> type.getSimpleName().equals(value.substring(0, colon))).findFirst()
                        .orElse(null);
        if (entityClass == null) {
            return value;
        }
        String id = value.substring(colon + 1);
        return "*".equals(id)
                ? entityManager.createQuery("select e from " + entityClass.getSimpleName() + " e order by e.id",
                        entityClass).getResultList()
                : entityManager.find(entityClass, Long.valueOf(id));
    }

    public static void main(String[] args) throws Exception {
        Path root = Path.of(ParamBean.getInstance().getProperty("providers.rootDir", "target/providers"));
        Map<Path, Long> before = files(root);
        ScriptRunner runner = new ScriptRunner();
        String scriptClass = null;
        List<String> values = new ArrayList<>();
        for (String arg : args) {
            if (arg.endsWith(".sql")) {
                runner.load(Path.of(arg));
            } else if (arg.contains("=")) {
                values.add(arg);
            } else {
                scriptClass = arg;
            }
        }
        Map<String, Object> context;
        try {
            context = runner.run(Class.forName(scriptClass).asSubclass(Script.class), values.toArray(new String[0]));
        } catch (Exception e) {
            Throwable error = e.getCause() != null && !(e instanceof RuntimeException) ? e.getCause() : e;
            System.out.println("Erreur : " + error);
            System.exit(1);
            return;
        }
        System.out.println("== Contexte");
        context.forEach((key, value) -> System.out.println(key + " = " + value));
        System.out.println("== Opérations");
        for (WalletOperation wo : runner.entityManager
                .createQuery("select w from WalletOperation w order by w.id", WalletOperation.class).getResultList()) {
            System.out.println(wo + " quantité=" + text(wo.getQuantity()) + " prix unitaire HT="
                    + text(wo.getUnitAmountWithoutTax()) + " montant HT=" + text(wo.getAmountWithoutTax()) + " taxe="
                    + text(wo.getAmountTax()) + " montant TTC=" + text(wo.getAmountWithTax()) + " du "
                    + DateUtils.formatDateWithPattern(wo.getStartDate(), "yyyy-MM-dd") + " au "
                    + DateUtils.formatDateWithPattern(wo.getEndDate(), "yyyy-MM-dd") + " cf="
                    + wo.getCfValues().toJson());
        }
        System.out.println("== EDR");
        for (EDR edr : runner.entityManager.createQuery("select e from EDR e order by e.id", EDR.class)
                .getResultList()) {
            System.out.println(edr + " statut=" + edr.getStatus() + " motif=" + edr.getRejectReason());
        }
        System.out.println("== Fichiers");
        for (Map.Entry<Path, Long> file : files(root).entrySet()) {
            if (!file.getValue().equals(before.get(file.getKey()))) {
                System.out.println(file.getKey() + "\n" + Files.readString(file.getKey()));
            }
        }
    }

    /** The files under the folder, with their last modification times. */
    private static Map<Path, Long> files(Path root) throws IOException {
        Map<Path, Long> files = new TreeMap<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                paths.filter(Files::isRegularFile).forEach(file -> files.put(file, file.toFile().lastModified()));
            }
        }
        return files;
    }

    private static String text(BigDecimal value) {
        return value == null ? "" : value.stripTrailingZeros().toPlainString();
    }
}
