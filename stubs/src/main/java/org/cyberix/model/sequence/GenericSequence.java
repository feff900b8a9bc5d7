package org.cyberix.model.sequence;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Stand-in for the host platform: a numbering sequence (prefix, size of the number, current number).
 */
@Embeddable
public class GenericSequence implements Serializable {

    private static final long serialVersionUID = 1L;

    private String prefix;

    private Integer sequenceSize;

    private Long currentSequenceNb;

    public String getPrefix() {
        return prefix;
    }

    public Integer getSequenceSize() {
        return sequenceSize;
    }

    public Long getCurrentSequenceNb() {
        return currentSequenceNb;
    }

    public void setCurrentSequenceNb(Long currentSequenceNb) {
        this.currentSequenceNb = currentSequenceNb;
    }
}
