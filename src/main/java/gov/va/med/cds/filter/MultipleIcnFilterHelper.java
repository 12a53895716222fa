package gov.va.med.cds.filter;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.exceptionframework.ExceptionHandler;
import gov.va.med.cds.request.ValidationException;
import gov.va.med.cds.response.ResponseAggregatorInterface;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * This class provides utility methods to make it possible to
 * process filters containing multiple ICNs.
 */
public class MultipleIcnFilterHelper
{
    private static Log LOGGER = LogFactory.getLog(MultipleIcnFilterHelper.class);
    private static final String XPATH_SINGLE_PATIENT = "//patient";
    private static final String XPATH_ERROR_SECTION = "//errorSection";
    
    /**
     * Keyed by template id. It must be set before mergeMultipleIcnResonse, which looks up the
     * aggregator for the request's template.
     */
    private Map<String,ResponseAggregatorInterface> multipleIcnResponseAggregator;
    
    
    /**
     * Creates a list of single ICN filters based on a multiple ICN filter.
     * 
     * @param multipleIcnFilter
     * @return List<String>
     */
    public List<String> convertMultipleIcnFilterToSingleIcnFilter(String multipleIcnFilter)
    {
        List<String> singleIcnFilterList = new ArrayList<String>();
        List<Node> icnList = new ArrayList<Node>();
        
        //-- detach each ICN from the multi-ICN filter
        Document multipleIcnFilterDocument = getDocument(multipleIcnFilter);
        // Every child element of patients is detached, whatever its name. A filter without a
        // patients element fails here with a NullPointerException.
        Element patients = multipleIcnFilterDocument.getRootElement().element("patients");
        Iterator<Element> iterator = patients.elementIterator();
        while (iterator.hasNext())
        {
            Element icn = iterator.next();
            icnList.add(icn.detach());
            LOGGER.debug(icn.getText());
        }        
        
        // After the loop, patients has no child elements left, and each pass copies that state.
        // Two ICNs give two filters in input order; none gives an empty list.
        for (Node icn : icnList)
        {
            //-- create a copy of the multiple ICN filter
            String filterWithNoIcn = multipleIcnFilterDocument.asXML();
            // Re-parsing the serialized text gives each output its own tree, so adding an ICN here
            // leaves the template and earlier copies untouched.
            Document singleIcnFilter = getDocument(filterWithNoIcn);
            
            // The ICN was detached above, so it has no parent and can be added. Each node goes
            // into exactly one copy.
            singleIcnFilter.getRootElement().element("patients").add(icn);
            if(LOGGER.isDebugEnabled())
            {
            	LOGGER.debug(singleIcnFilter.asXML());
            }
            
            singleIcnFilterList.add(singleIcnFilter.asXML());
        }
        
        return singleIcnFilterList;
    }
    
    /**
     * Retrieves the ICN from the passed in single ICN Filter.
     *  
     * @param singleFilter
     * @return String ICN, or null if it cannot be read
     */
    public String retrieveICN(String singleFilter)
    {
    	// Returns null on any failure, such as unparseable text or a missing patients or
    	// NationalId element. Only the first NationalId is read.
    	String singleIcn = null;
        try
        {
        	Document singleIcnFilterDocument = getDocument(singleFilter);
	        Element patients = singleIcnFilterDocument.getRootElement().element("patients");
	        Element icn = patients.element("NationalId");
	        singleIcn = icn.getText();        
        }
        catch (Exception e)
        {
        	// exception is swallowed; singleIcn stays null
        }
        
        return singleIcn;
    }
    
    /**
     * Merges the list of response documents passed in.
     * 
     * @param aMultipleIcnResponseDocuments
     * @param aTemplateId
     * @return Document
     */
    public Document mergeMultipleIcnResonse(List<Document> aMultipleIcnResponseDocuments, String aTemplateId)
    {
    	if (LOGGER.isDebugEnabled())
    	{
    		// With debug logging on, an empty list fails here before the merge.
    		LOGGER.debug(aMultipleIcnResponseDocuments.get(0).asXML());
    	}

    	// An unknown template id gives a null aggregator and a NullPointerException. The first
    	// element under patients in the merged result is then dropped, whatever it holds; a result
    	// with no or empty patients throws.
    	Document mergedResponse = null;
    	
    	// perform the merge operation
    	mergedResponse = multipleIcnResponseAggregator.get(aTemplateId).aggregateResponses(aMultipleIcnResponseDocuments);        
    	
    	// remove the first child element of the <patients> node in the merged response
    	mergedResponse.getRootElement().element("patients").elements().get(0).detach();
    	
    	return mergedResponse;
    }
    
    /**
     * Gets the DOM document out of the input Filter request.
     * 
     * @param filterRequest
     * @return Document
     */
    private Document getDocument(String filterRequest)
    {
        try
        {
            // External entities and external DTD loading are turned off, so parsing uses only the
            // given text.
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return reader.read(new StringReader(filterRequest));
        }
        catch (DocumentException e)
        {
            // Parse failures and rejected parser features both surface as ValidationException
            // carrying the raw filter.
            throw new ValidationException(ErrorCodeEnum.FILTER_PARSER_DOM_EXCEPTION
                    , e
                    , filterRequest
                    , e.getMessage());
        } 
        catch (SAXException e)
        {
            throw new ValidationException(ErrorCodeEnum.FILTER_PARSER_DOM_EXCEPTION
                    , e
                    , filterRequest
                    , e.getMessage());
        } 
    }
    
    public void setMultipleIcnResponseAggregator(Map<String, ResponseAggregatorInterface> multipleIcnResponseAggregator)
    {
    	this.multipleIcnResponseAggregator = multipleIcnResponseAggregator;
    }
    
    /**
     * Handles exceptions thrown during processing a multi-ICN request.
     * @param anException
     * @param aTemplateId
     * @param filterRequest
     * @param filterId
     * @param aRequestId
     * @param anAppName
     */
    public Document processException(Exception anException, String aTemplateId, String filterRequest, String filterId, String aRequestId, String anAppName)
    {
    	Document errorResponseDocument = null;
    	try
    	{
	    	// If this throws, the catch below returns null.
	    	errorResponseDocument = ExceptionHandler.handleException(anException, aTemplateId, aRequestId, anAppName);

	    	// Patient details are added only when the filter yields an ICN; otherwise the
	    	// handler's document is returned as is.
	    	String requestedNationalICN = retrieveICN(filterRequest);
	    	if(requestedNationalICN != null)
	    	{
	    		Element root = errorResponseDocument.getRootElement();
	    		Element patients = root.addElement("patients");
	    		Element patient = patients.addElement("patient");
	    		patient.addElement("requestedNationalId").addText(requestedNationalICN);
	    		// The first errorSection anywhere in the document is moved under the new patient.
	    		// It is detached first because dom4j refuses to add a node that still has a
	    		// parent.
	    		Element errorSection = (Element)errorResponseDocument.selectSingleNode(XPATH_ERROR_SECTION);
	    		if(errorSection != null)
	    		{
	    			errorSection.detach();
	    			patient.add(errorSection);
	    		}
	    	}
    	}
    	catch (Exception e)
    	{
    		// exception is swallowed; the document built so far is returned
    	}
    	
    	return errorResponseDocument;
    }    
}
