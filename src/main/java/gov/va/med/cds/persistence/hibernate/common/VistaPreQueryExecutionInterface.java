package gov.va.med.cds.persistence.hibernate.common;

import gov.va.med.cds.filter.EntryFilterInterface;
import gov.va.med.cds.persistence.ReadException;

import java.util.List;

import org.hibernate.Session;

/**
 * Provide methods that are invoked prior to Hibernate query execution 
 * for a specific application and query/restriction
 * 
 * 
 */
public interface VistaPreQueryExecutionInterface {
  
    /**
     * Runs before the query executes. It is given the session, the filter and the row IDs so far,
     * and returns a row ID list.
     */
    public List getRowIds(Session session, EntryFilterInterface entryFilter, List rowIds) throws ReadException;
}
