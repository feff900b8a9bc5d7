package org.cyberix.service.base;

import java.util.List;

import javax.persistence.EntityManager;

import org.cyberix.model.BaseEntity;

/**
 * Stand-in for the host platform: base of the services, which all work through one shared EntityManager
 * (set by {@link org.cyberix.service.script.ScriptRunner} when it starts a database).
 */
public abstract class PersistenceService<E extends BaseEntity> {

    private static EntityManager entityManager;

    private final Class<E> entityClass;

    protected PersistenceService(Class<E> entityClass) {
        this.entityClass = entityClass;
    }

    public static void setEntityManager(EntityManager entityManager) {
        PersistenceService.entityManager = entityManager;
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    /** The entity with this code, or null. */
    public E findByCode(String code) {
        List<E> found = entityManager
                .createQuery("select e from " + entityClass.getSimpleName() + " e where e.code = :code", entityClass)
                .setParameter("code", code).getResultList();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Saves a new entity, which gets its id. */
    public void create(E entity) {
        entityManager.persist(entity);
        entityManager.flush();
    }

    public E refreshOrRetrieve(E entity) {
        return entity == null ? null : entityManager.find(entityClass, entity.getId());
    }
}
