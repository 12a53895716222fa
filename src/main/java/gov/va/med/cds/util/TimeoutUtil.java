package gov.va.med.cds.util;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.exceptionframework.ExceptionHandler;
import gov.va.med.cds.filter.EntryFilterInterface;
import gov.va.med.cds.persistence.ReadException;

import java.util.Map;

public class TimeoutUtil {

    public static final String UPPER_LIMIT_TIMEOUT = "upperLimitTimeout";

    /**
     * Calculates the timeout duration for a request
     *
     * @param templateTimeoutMap configuration of timeouts
     * @param entryFilter        request filter
     * @param cdsAppName         name of the CDS application
     * @return timeout duration, never above the configured upper limit
     */
    public static Long processTimeout(Map<String, String> templateTimeoutMap, EntryFilterInterface entryFilter, String cdsAppName) {
        Long timeout = null;
        // The upper limit comes from configuration. A parse failure goes to ExceptionHandler
        // instead of propagating here.
        String timeoutStr = templateTimeoutMap.get(UPPER_LIMIT_TIMEOUT);
        try {
            timeout = new Long(timeoutStr);
        } catch (Throwable t) {
            ExceptionHandler.handleException(new ReadException(ErrorCodeEnum.CANNOT_PARSE_TIMEOUT, t), entryFilter.getTemplateId(), entryFilter.getRequestId(), cdsAppName);
        }
        // Example: with an upper limit of 30000, a request for 45000 gets 30000 and a request for
        // 10000 gets 10000.
        if (entryFilter.getTimeout() != null) {
            // use the requested timeout when it does not exceed the upper limit
            if (entryFilter.getTimeout() <= timeout) {
                timeout = entryFilter.getTimeout();
            }
        } else {
            // get configured timeout for the template and entry point
            timeoutStr = templateTimeoutMap.get(entryFilter.getTemplateId() + "-" + entryFilter.getDomainEntryPoint());
            if (timeoutStr != null) {
                Long configTimeout = new Long(timeoutStr);
                if (configTimeout <= timeout) {
                    timeout = configTimeout;
                }
            }
        }
        return timeout;
    }
}
