package org.cyberix.model;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.SequenceGenerator;

/**
 * Stand-in for the host platform: base of every entity. Ids given by the data files stay below 1000;
 * the ids the code creates come from one sequence that starts at 1000.
 */
@MappedSuperclass
public abstract class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "cyx_seq")
    @SequenceGenerator(name = "cyx_seq", sequenceName = "cyx_seq", initialValue = 1000, allocationSize = 1)
    private Long id;

    public Long getId() {
        return id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id;
    }
}
