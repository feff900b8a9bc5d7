package org.cyberix.commons.utils;

/**
 * Stand-in for the host platform: the service that hands out the settings.
 */
public class ParamBeanFactory {

    public ParamBean getInstance() {
        return ParamBean.getInstance();
    }
}
