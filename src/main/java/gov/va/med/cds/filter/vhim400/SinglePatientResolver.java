package gov.va.med.cds.filter.vhim400;

import gov.va.med.cds.common.person.correlation.PersonIdentifier;
import gov.va.med.cds.common.person.correlation.PersonIdentifierCorrelationServiceInterface;
import gov.va.med.cds.common.person.correlation.PersonIdentifierInterface;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.filter.CdsFilter;
import gov.va.med.cds.filter.FilterPatientResolverException;
import gov.va.med.cds.filter.FilterPatientResolverInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Implementation of the FilterPatientResolverInterface for processing
 * a filter for a single patient.
 */
public class SinglePatientResolver implements FilterPatientResolverInterface
{
    private static Log logger = LogFactory.getLog(SinglePatientResolver.class);
    /**
     * The national ID is sent for correlation tagged with this fixed facility and authority.
     */
    private static String NATIONAL_IDENTIFIER_ASSIGNING_FACILITY = "200M";
    private static String NATIONAL_IDENTIFIER_ASSIGNING_AUTHORITY = "USVHA";
    private static String PATIENTS_TAG = "patients";
    private static String NATIONAL_ID_TAG = "NationalId";
    private static String RESOLVED_IDENTIFIERS_TAG = "resolvedIdentifiers";
    private static String INCLUDE_IDENTIFIERS_TAG = "includeIdentifiers";
    private static String EXCLUDE_IDENTIFIERS_TAG = "excludeIdentifiers";
    private static String ASSIGNING_AUTHORITY_TAG = "assigningAuthority";
    private static String ASSIGNING_FACILITY_TAG = "assigningFacility";
    private static String IDENTITY_TAG = "identity";
    /**
     * Must be injected before a filter with a NationalId is resolved; a null service throws
     * PATIENT_ID_CORRELATION_SERVICE_NULL.
     */
    private PersonIdentifierCorrelationServiceInterface patientIdentifierCorrelationService;
    
    /**
     *  A filter with a single National Id is resolved into its corresponding identifiers,
     *  which are added to the filter as resolved identifiers.
     *  
     *  A filter with an EDIPI or already resolved identifiers and no National Id is returned
     *  unchanged without calling the correlation service.
     */
    @Override
    public Document resolveIdentifiersInFilter(String aFilterId, Document aFilterRequestDocument)
    {
        if (aFilterRequestDocument == null)
        {
            throw new FilterPatientResolverException(ErrorCodeEnum.FILTER_PARSER_DOM_EXCEPTION);
        }
        // The document is changed in place and the same instance is returned. Only direct children
        // of patients are examined.
        Element rootElement = aFilterRequestDocument.getRootElement();
        Element patients = rootElement.element(PATIENTS_TAG);
        if (patients == null)
        {
            // A filter without a patients element is treated as requesting no patients.
            throw new FilterPatientResolverException(ErrorCodeEnum.NO_PATIENT_IDS_REQUESTED);
        }
        List<Element> identifierList = patients.elements(NATIONAL_ID_TAG);
        int numIds = identifierList.size();
        if (logger.isDebugEnabled())
        {
            logger.debug("Number of national ids in filter: " + numIds);
        }
        // Exactly one NationalId is resolved, and the result is appended beside it and beside any
        // existing resolvedIdentifiers, so resolving the same document twice adds a second set.
        // More than one NationalId is rejected with the filter text.
        if (numIds == 1)
        {
            Collection<PersonIdentifierInterface> correspondingIdentifiers = null;
            // Ok, found our single NationalId
            correspondingIdentifiers = resolveNationaIdentifier(identifierList.get(0));
            // Include rules take precedence: when any includeIdentifiers element exists,
            // excludeIdentifiers elements are ignored.
            identifierList = patients.elements(INCLUDE_IDENTIFIERS_TAG);
            if (identifierList.size() > 0)
            {
                includeIdentifiers(patients, correspondingIdentifiers, identifierList);
            }
            else
            {
                identifierList = patients.elements(EXCLUDE_IDENTIFIERS_TAG);
                if (identifierList.size() > 0)
                {
                    excludeIdentifiers(patients, correspondingIdentifiers, identifierList);
                }
            }
            // correspondingIdentifiers now holds the identifiers left after inclusions/exclusions.  Add them.
            addResolvedIdentifiers(patients, correspondingIdentifiers);
            if (logger.isDebugEnabled())
            {
                logger.debug("Final set of resolved identifiers after exclusions:\n"
                        + correspondingIdentifiers);
            }
        }
        else if( numIds == 0)
        {
            // If the patient id is an EDIPI, return the unchanged aFilterRequestDocument below.
            identifierList = patients.elements(CdsFilter.EDIPI_ID_TAG);
            // An EDIPI passes the filter through unchanged without checking for
            // resolvedIdentifiers.
            if( ( identifierList != null ) && ( identifierList.size() > 0 ) )
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Filter has EDIPI - not national id - returning original filter w/o calling IDM service.");
                }
            }
            else
            {
                // see if the filter contains an already resolved identifier and if so, return
                identifierList = patients.elements( RESOLVED_IDENTIFIERS_TAG );
                if(identifierList.size() > 0)
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Filter has resolved identifiers - not national id - returning original filter w/o calling IDM service.");
                    }
                }
                else
                {
                    // no national id, EDIPI or resolved identifiers in the filter
                    throw new FilterPatientResolverException(ErrorCodeEnum.NO_PATIENT_IDS_REQUESTED); 
                }
            }
        }
        else
        {
            throw new FilterPatientResolverException(ErrorCodeEnum.MULTIPLE_NATIONAL_IDS_IN_FILTER, aFilterRequestDocument.asXML());
        }
        if (logger.isDebugEnabled())
        {
            logger.debug("resolveIdentifiersInFilter returning modified filter below:\n" + aFilterRequestDocument.asXML());
        }
        return aFilterRequestDocument;
    }

    /*
     * Resolve the nationalId given in the NationalId element.
     */
    private Collection<PersonIdentifierInterface> resolveNationaIdentifier(Element aNationalIdElement)
    {
         // Surrounding whitespace in the NationalId text is trimmed before lookup.
         String nationalId = aNationalIdElement.getTextTrim();
         return getCorrespondingIdentifiers(nationalId);
    }
    
    /*
     * Ok, we have a National Identifier, so, let's go resolve it.
     */
    private Collection<PersonIdentifierInterface> getCorrespondingIdentifiers(String aNationalId)
    {
        Collection<PersonIdentifierInterface> correspondingIdentifiers = null;
        PersonIdentifierInterface unResolvedPersonIdentifier = new PersonIdentifier();
        unResolvedPersonIdentifier.setIdentity(aNationalId);
        unResolvedPersonIdentifier.setAssigningFacility(NATIONAL_IDENTIFIER_ASSIGNING_FACILITY);
        unResolvedPersonIdentifier.setAssigningAuthority(NATIONAL_IDENTIFIER_ASSIGNING_AUTHORITY);
        
        if (patientIdentifierCorrelationService == null)
        {
            throw new FilterPatientResolverException(ErrorCodeEnum.PATIENT_ID_CORRELATION_SERVICE_NULL);
        }
        correspondingIdentifiers = patientIdentifierCorrelationService
                .obtainPersonIdentifiers(unResolvedPersonIdentifier);
        if (logger.isDebugEnabled())
        {
            String identifiers = "UNKNOWN";
            if( null != correspondingIdentifiers )
            {
                identifiers = correspondingIdentifiers.toString();
            }
            logger.debug("National id '" + aNationalId + "' resolved to following identifiers:\n"
                    + identifiers);
        }
        // A null result and an empty collection both end the request here.
        if (correspondingIdentifiers == null || correspondingIdentifiers.isEmpty())
        {
            // Could not resolve national id into an identifier.
            throw new FilterPatientResolverException(ErrorCodeEnum.NO_PATIENT_IDS_RESOLVED);
        }
        return correspondingIdentifiers;
    }

    /*
     * Iterate the collection of correspondingIdentifiers, removing any NOT matched by the includeIdentifiers
     */
    private void includeIdentifiers(Element aPatients,
                                   Collection<PersonIdentifierInterface> aCorrespondingIdentifiers,
                                   List<Element> aIncludeIdentifierList)
    {       
        // An identifier is kept if any include element matches it. Authority, if given, must be
        // equal. Then facility, if given, must be equal; otherwise identity, if given, must be
        // equal. Identity is read only when facility is absent, so an element with both checks
        // facility alone. An element with none of the three matches nothing.
        Collection<PersonIdentifierInterface> identifiersToExclude = new ArrayList<PersonIdentifierInterface>();
        Element includeAssigningAuthorityElement = null;
        Element includeFacilityElement = null;
        Element includeIdentityElement = null;
        String includeAssigningAuthority = null;
        String includeAssigningFacility = null;
        String includeIdentity = null;
        boolean included = false;
        // For example, one include element with authority A and no facility or identity keeps
        // every identifier of authority A and drops the rest.
        for( PersonIdentifierInterface personIdentifier: aCorrespondingIdentifiers )
        {
            included = false;
            for( Element includeIdentifierElement: aIncludeIdentifierList )
            {
                // reset for each include element
                includeAssigningAuthority = null;
                includeAssigningFacility = null;
                includeIdentity = null;
                includeAssigningAuthorityElement = includeIdentifierElement.element(ASSIGNING_AUTHORITY_TAG);
                if( null != includeAssigningAuthorityElement )
                {
                    includeAssigningAuthority = includeAssigningAuthorityElement.getTextTrim();
                }
                // Optional: Can specifiy assigningFacility or identity
                includeFacilityElement =  includeIdentifierElement.element(ASSIGNING_FACILITY_TAG);
                if( null != includeFacilityElement )
                {
                    includeAssigningFacility = includeFacilityElement.getTextTrim();
                }
                else
                {
                    // Next optional is an identity
                    includeIdentityElement = includeIdentifierElement.element(IDENTITY_TAG);
                    if( null != includeIdentityElement )
                    {
                            includeIdentity = includeIdentityElement.getTextTrim();
                    }
                }
                // Do simple identification assignment
                if( null != includeAssigningAuthority )
                {
                    if( personIdentifier.getAssigningAuthority().equals( includeAssigningAuthority ) )
                    {
                        // A match on authority.
                        if( null != includeAssigningFacility )
                        {
                            // AND specified an assigning Facility
                            if( personIdentifier.getAssigningFacility().equals( includeAssigningFacility ) )
                            {
                                included = true;
                            }
                        }
                        else
                        {
                            // NO assigning Facility.  But, still might have an identity specified...
                            if( null != includeIdentity )
                            {
                                if( personIdentifier.getIdentity().equals( includeIdentity ) )
                                {
                                    included = true;
                                }
                            }
                            else
                            {
                                // Matched OK with a null facility and a null identity
                                included = true;
                            }
                        }
                    }
                } // end if NOT null includeAssigningAuthority
                else
                {
                    // No valid assigning authority to include on.  But, might be a facility
                    if( null != includeAssigningFacility )
                    {
                        if( personIdentifier.getAssigningFacility().equals( includeAssigningFacility ) )
                        {
                            included = true;
                        }
                    }
                    else
                    {
                        // Maybe we have an identity to work with
                        if( null != includeIdentity )
                        {
                            if( personIdentifier.getIdentity().equals( includeIdentity ) )
                            {
                                included = true;
                            }
                        } 
                    } // end else facility is null, check for an identity
                } // end else no assigning authority
            }
            if( ! included )
            {
                identifiersToExclude.add( personIdentifier );
            }
        }
        // Ok, now just need to remove all of the identifiersToExclude in one fell swoop.
        if (logger.isDebugEnabled())
        {
            logger.debug("Following identifiers are being excluded from resolved identifier list:\n" + identifiersToExclude);
        }
        // removeAll changes the collection returned by the correlation service, so that collection
        // must be modifiable.
        aCorrespondingIdentifiers.removeAll( identifiersToExclude );
        // An empty result is an error, never an empty resolved list.
        if( aCorrespondingIdentifiers.isEmpty() )
        {
            // All resolved ids were excluded
            throw new FilterPatientResolverException(ErrorCodeEnum.ALL_PATIENT_IDS_EXCLUDED);
        }
    }

    /*
     * Iterate the collection of correspondingIdentifiers, removing any in the excludeIdentifiers
     */
    private void excludeIdentifiers(Element aPatients,
                                   Collection<PersonIdentifierInterface> aCorrespondingIdentifiers,
                                   List<Element> aExcludeIdentifierList)
    {
        // Each exclude element adds candidates. With an identity, it adds a new identifier built
        // from the element. Without one, it adds every resolved identifier whose authority matches
        // and, when given, whose facility matches.
        Collection<PersonIdentifierInterface> identifiersToExclude = new ArrayList<PersonIdentifierInterface>();
        // Build up a list of PersonIdentifiers to be excluded and then remove all at once.
        for( Element excludeIdentifierElement: aExcludeIdentifierList )
        {
            // assigningAuthority must always be specified
            String excludeAssigningAuthority = excludeIdentifierElement.element(ASSIGNING_AUTHORITY_TAG).getTextTrim();
            // Optional: Can specifiy assigningFacility or identity
            String excludeAssigningFacility = null;
            Element excludeFacilityElement =  excludeIdentifierElement.element(ASSIGNING_FACILITY_TAG);
            if( null != excludeFacilityElement )
            {
                excludeAssigningFacility = excludeFacilityElement.getTextTrim();
            }
            // Next optional is an identity
            Element excludeIdentityElement = excludeIdentifierElement.element(IDENTITY_TAG);
            // removeAll matches this new object through equals, so it removes a resolved
            // identifier only when equals treats the two as the same, including how a null
            // facility compares.
            if( null != excludeIdentityElement )
            {
                String excludeIdentity = excludeIdentityElement.getTextTrim();
                PersonIdentifierInterface excludePersonIdentifier = new PersonIdentifier();
                excludePersonIdentifier.setAssigningAuthority(excludeAssigningAuthority);
                excludePersonIdentifier.setAssigningFacility(excludeAssigningFacility);
                excludePersonIdentifier.setIdentity(excludeIdentity);
                identifiersToExclude.add( excludePersonIdentifier );
            }
            else
            {
                // Loop thru the resolved identifiers to find those matching the authority and, if given, the facility
                for( PersonIdentifierInterface pi: aCorrespondingIdentifiers )
                {
                    // For example, authority A with no facility drops every identifier of
                    // authority A; adding facility F narrows that to A at F.
                    if( pi.getAssigningAuthority().equals( excludeAssigningAuthority ) )
                    {
                        if((excludeAssigningFacility == null) || excludeAssigningFacility.equals( pi.getAssigningFacility() ) )
                        {
                            identifiersToExclude.add( pi );
                        }
                    }
                }
            }
        }
        // Ok, now just need to remove all of the identifiersToExclude in one fell swoop.
        if (logger.isDebugEnabled())
        {
            logger.debug("Following identifiers are being excluded from resolved identifier list:\n" + identifiersToExclude);
        }
        // An identifier listed by two exclude elements is harmless; removeAll drops it once.
        aCorrespondingIdentifiers.removeAll( identifiersToExclude );
        if( aCorrespondingIdentifiers.isEmpty() )
        {
            // All resolved ids were excluded
            throw new FilterPatientResolverException(ErrorCodeEnum.ALL_PATIENT_IDS_EXCLUDED);
        }
    }
    
    /*
     * Ok, simply add the resolved correspondingIdentifiers to the Filter.
     */
    private void addResolvedIdentifiers(Element aPatients, 
                                        Collection<PersonIdentifierInterface> aResolvedIdentifiers)
    {
        try
        {
            // Adds one resolvedIdentifiers element per identifier, each with authority, facility
            // and identity in that order. On any failure, elements already added stay in the
            // filter and the error is rethrown as ERROR_ADDING_RESOLVEDIDENTIFIERS_TO_FILTER.
            Element resolvedId = null;
            for( PersonIdentifierInterface pi: aResolvedIdentifiers )
            {
                resolvedId = aPatients.addElement(RESOLVED_IDENTIFIERS_TAG);
                resolvedId.addElement(ASSIGNING_AUTHORITY_TAG).addText(pi.getAssigningAuthority());
                resolvedId.addElement(ASSIGNING_FACILITY_TAG).addText(pi.getAssigningFacility());
                resolvedId.addElement(IDENTITY_TAG).addText(pi.getIdentity());
            }
        }
        catch(Exception e)
        {
            throw new FilterPatientResolverException(ErrorCodeEnum.ERROR_ADDING_RESOLVEDIDENTIFIERS_TO_FILTER, e);
        }
    }

    public void setPatientIdentifierCorrelationService(PersonIdentifierCorrelationServiceInterface aPatientIdentifierCorrelationService)
    {
        this.patientIdentifierCorrelationService = aPatientIdentifierCorrelationService;
    }
}
