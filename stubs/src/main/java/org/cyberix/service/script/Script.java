package org.cyberix.service.script;

import java.io.Serializable;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.EjbUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host platform: base of the scripts that the host runs with a context map.
 */
public abstract class Script implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Context key of the entity the script runs on. */
    public static final String CONTEXT_ENTITY = "CONTEXT_ENTITY";

    /** Context key of the script's result. */
    public static final String RESULT_VALUE = "RESULT_VALUE";

    protected transient Logger log = LoggerFactory.getLogger(getClass());

    public Object getServiceInterface(String serviceName) {
        return EjbUtils.getServiceInterface(serviceName);
    }

    public abstract void execute(Map<String, Object> context) throws BusinessException;
}
