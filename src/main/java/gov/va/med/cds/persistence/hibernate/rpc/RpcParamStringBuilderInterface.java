package gov.va.med.cds.persistence.hibernate.rpc;

import java.util.List;
import java.util.Map;

/**
 * Methods required to build the RPC called by the repository.
 * 
 *
 */
public interface RpcParamStringBuilderInterface {
    /**
     * Builds the RPC parameter string from a map of XPath query values.
     */
    String build(Map<String, String> xpathQueryMap);
    String getRpcName();
    String getRpcPatientArgName();
    String getPatientIdParamName();
    List<String> getUnusedRpcParamNames();
    String getCommandParamValue();
}
