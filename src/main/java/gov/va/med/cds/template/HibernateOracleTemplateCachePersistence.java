package gov.va.med.cds.template;

import gov.va.med.cds.clinicaldata.TemplateMetaData;
import gov.va.med.cds.clinicaldata.TemplateMetaDataInterface;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.exceptionframework.ExceptionHandler;
import gov.va.med.cds.persistence.hibernate.tfs.AbstractTfsHibernatePersistenceManager;
import gov.va.med.cds.request.ValidationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/*
 * HibernateOracleTemplateCachePersistence implements the TemplateCachePersistenceInterface to save and
 *  load the TemplateMetaData into an Oracle database using Hibernate.
 */
@EnableTransactionManagement
@EnableAspectJAutoProxy
public class HibernateOracleTemplateCachePersistence
  extends AbstractTfsHibernatePersistenceManager
  implements TemplateCachePersistenceInterface {

  /* (non-Javadoc)
   * @see gov.va.med.cds.template.TemplateCachePersistenceInterface#loadAllTemplatesIntoCache(gov.va.med.cds.template.TemplateCacheInterface)
   */
  @Override
  public final void loadAllTemplatesIntoCache(TemplateCacheInterface aTemplateCache)
    throws TemplateCacheException {
    
    // getCurrentSession needs a session already bound to the current context. This method declares
    // no transaction of its own, so the caller must supply one.
    Session session = sessionFactory.getCurrentSession();
    
    // A null id selects the load-all branch, which reads only ACTIVE templates.
    loadTemplateCacheFromPersistence(aTemplateCache, null, session);
  }

  /* (non-Javadoc)
   * @see gov.va.med.cds.template.TemplateCachePersistenceInterface#loadTemplateIntoCache(gov.va.med.cds.template.TemplateCacheInterface, java.lang.String)
   */
  @Override
  public final void loadTemplateIntoCache(TemplateCacheInterface aTemplateCache, String aTemplateId)
    throws TemplateCacheException {
    
    Session session = sessionFactory.getCurrentSession();
    
    loadTemplateCacheFromPersistence(aTemplateCache, aTemplateId, session);
  }

  /**
   * loadTemplatesFromPersistence loads all the ACTIVE templates from persistence into memory.
   * If no ACTIVE templates exist, an empty list is returned.
   *  
   *  @param aSession - a Hibernate Session
   **/

  private List<TemplateMetaData> loadTemplatesFromPersistence(Session aSession) {
    List<String> templateIds = null;
    List<TemplateMetaData> templateMetaDatas = new ArrayList<TemplateMetaData>();
    try {
      // Any failure in the query or in a single template load goes to ExceptionHandler and is
      // rethrown as a TemplateCacheException, so no partial list is returned.
      Query query = buildTemplateStatusQuery(aSession);
      
      templateIds = query.list();
      
      for (String templateId : templateIds) {
        templateMetaDatas.add(loadTemplateFromPersistence(aSession, templateId));
      }
    } catch (Exception e) {
      ExceptionHandler.handleException(e, null, null, null);
      throw new TemplateCacheException(ErrorCodeEnum.CANNOT_LOAD_TEMPLATE_CACHE, e, e.getMessage());
    }
    
    return templateMetaDatas;
  }

  /**
   * buildTemplateStatusQuery builds a query using a query name and parameter, then returns the query.
   * 
   * @param aSession is a Hibernate Session.
   */

  private Query buildTemplateStatusQuery(Session aSession) {
    String queryName = "TemplateSchemaIdsByStatus";
    Query query = aSession.getNamedQuery(queryName);
    // The parameter name and the "ACTIVE" literal must match the named query and the stored status
    // values, or no ids come back.
    query.setParameter("status", "ACTIVE");
    
    return query;
  }

  /**
   * buildTemplateIdQuery builds a query using a query name and parameter, then returns the query.
   * 
   * @param aSession is a Hibernate Session.
   * @param aTemplateId is the parameter used to set the templateId.
   */
  
  private Query buildTemplateIdQuery(Session aSession, String aTemplateId) {
    String queryName = "TemplateSchemaId";
    Query query = aSession.getNamedQuery(queryName);
    // This is the same named query persistifyTemplate uses to find the row it replaces.
    query.setParameter("templateId", aTemplateId);
    
    return query;
  }

  /**
   * loadTemplateCacheFromPersistence either loads all ACTIVE templates or a specific template based on
   * whether aTemplateId value is null or not, and loads them from persistence into the cache.
   * 
   * @param aTemplateCache is the TemplateCache to load
   * @param aTemplateId may be null. If null, all templates should be loaded.
   *  Otherwise, attempt to load only the template specified.
   * @param aSession - a Hibernate Session
   * @throws TemplateCacheException
   */

  private final void loadTemplateCacheFromPersistence(TemplateCacheInterface aTemplateCache, String aTemplateId, Session aSession)
    throws TemplateCacheException {

    // Rejects a null cache before any database work is done.
    if (aTemplateCache == null) {
      throw new TemplateCacheException(ErrorCodeEnum.CANNOT_LOAD_TEMPLATE_CACHE,
        "Template cache passed in is null.");
    }
    
    try {
      if (aTemplateId == null) {
        // return all templates
        List<TemplateMetaData> hibernateQueryResults = loadTemplatesFromPersistence(aSession);
        
        for (TemplateMetaData templateMetaData : hibernateQueryResults) {
          loadTemplateCache(aTemplateCache, templateMetaData);
        }
      } else {
        // return the template specified.
        TemplateMetaData templateMetaData = loadTemplateFromPersistence(aSession, aTemplateId);

        // An id that matches no row leaves the cache unchanged and raises no error.
        if (templateMetaData != null) {
          loadTemplateCache(aTemplateCache, templateMetaData);
        } 
      }
    } catch (HibernateException e) {
      throw new TemplateCacheException(ErrorCodeEnum.CANNOT_LOAD_TEMPLATE_CACHE,
        e, e.getMessage());
    } catch (IOException e) {
      throw new TemplateCacheException(ErrorCodeEnum.CANNOT_LOAD_TEMPLATE_CACHE,
        e, e.getMessage());
    } catch (ValidationException e) {
      throw new TemplateCacheException(ErrorCodeEnum.CANNOT_LOAD_TEMPLATE_CACHE,
        e, e.getMessage());
    }
  }

  /**
   * loadTemplateFromPersistence loads a specific template from persistence into memory.
   * If aTemplateId is null, a TemplateCacheException is passed to the ExceptionHandler.
   *  
   *  @param aSession - a Hibernate Session
   *  @param aTemplateId - the id of the template schema being searched for
   *  @return queryResult - the template from persistence
   **/
  
  private TemplateMetaData loadTemplateFromPersistence(Session aSession, String aTemplateId) {
    TemplateMetaData queryResults = null;
    
    try {
      // This exception is caught just below, handed to ExceptionHandler and rethrown.
      if (aTemplateId == null) {
        throw new TemplateCacheException(ErrorCodeEnum.CANNOT_LOAD_TEMPLATE_METADATA,
          aTemplateId, "aTemplateId cannot be null");
      }

      /* Execute a named hibernate query to retrieve an
       *  entity by it's natural (unique) key.
       */
      
      Query query = buildTemplateIdQuery(aSession, aTemplateId);
      
      // uniqueResult returns null when no row matches and throws NonUniqueResultException for more
      // than one match. That failure also ends in the handler and is rethrown.
      queryResults = (TemplateMetaData)query.uniqueResult();
      
    } catch (Exception e) {
      ExceptionHandler.handleException(e, null, null, null);
      throw new TemplateCacheException(ErrorCodeEnum.CANNOT_LOAD_TEMPLATE_METADATA, e, aTemplateId, e.getMessage());
    }
    
    return queryResults;
  }

  /**
   * loadTemplateCache loads a template from persistence into the given template cache.
   * 
   * @param TemplateCacheInterface aTemplateCache - the Template Cache to load
   * @param TemplateMetaDataInterface aTemplateMetaData - The templateMetaData loaded from the database
   * 
   * @throws IOException if the cache fails to read the template schema.
   */
  private void loadTemplateCache(TemplateCacheInterface aTemplateCache,
    TemplateMetaData aTemplateMetaData)
    throws IOException {
    
    aTemplateCache.loadSchemaIntoCache(aTemplateMetaData);
  }



  /* (non-Javadoc)
   * @see gov.va.med.cds.template.TemplateCachePersistenceInterface#saveTemplateMetaDataToPersistence(gov.va.med.cds.clinicaldata.TemplateMetaDataInterface)
   */
  @Override
  @Transactional(value="hdr2TfsTransactionManager", propagation = Propagation.REQUIRED,
           isolation = Isolation.READ_COMMITTED, readOnly = false)
  public final void saveTemplateMetaDataToPersistence(TemplateMetaDataInterface aTemplateMetaData)
    throws TemplateCacheException {
    // Get the session object
    Session session = sessionFactory.getCurrentSession();
    try {
      // All three steps run inside the one transaction that @Transactional opens or joins. Only a
      // HibernateException is converted into CANNOT_SAVE_TEMPLATE.
      persistifyVhimVersions(session, aTemplateMetaData.getVhimVersionWrappers());
      persistifyDomainEntryPoints(session, aTemplateMetaData.getDomainEntryPointWrappers());

      persistifyTemplate(session, aTemplateMetaData);
    }
    catch (HibernateException e) {
      throw new TemplateCacheException(ErrorCodeEnum.CANNOT_SAVE_TEMPLATE,
                                       e, aTemplateMetaData.getTemplateId(), e.getMessage());
    }

  }

  /**
   * persistifyTemplate persists the template schema to the database.
   * 
   * @param aSession - this is a Hibernate Session
   * @param aTemplateMetaData - this is template schema to save to the Database.
   * 
   */
  
  private void persistifyTemplate(Session aSession, TemplateMetaDataInterface aTemplateMetaData) {
    TemplateMetaData queryResult = null;

    // If the template schema is known we need to remove the old one
    
    Query query = aSession.getNamedQuery("TemplateSchemaId").setParameter("templateId", aTemplateMetaData.getTemplateId()); 
    
    queryResult = (TemplateMetaData)query.uniqueResult();

    if (queryResult != null) {
      aSession.delete(queryResult);
    }

    // Hibernate executes queued inserts before deletes at flush time. Flushing here sends the
    // DELETE first, so the following save cannot collide with the old row's key.
    aSession.flush();
    
    aSession.save(aTemplateMetaData);
  }
 }
