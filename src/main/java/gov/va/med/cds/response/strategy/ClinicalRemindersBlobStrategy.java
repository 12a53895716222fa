package gov.va.med.cds.response.strategy;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.persistence.PersistenceException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Turns a caret-delimited stored procedure blob into row maps, then groups the mapped rows into
 * clinicalReminder elements.
 */
public class ClinicalRemindersBlobStrategy extends ReferenceMappingVistaResponseBlobStrategy {

	/**
	 * Prefix of element names whose nodes are added directly to the record, without a wrapping element
	 */
	private static String SKIP_ELEMENT_CREATION = "SKIP_ELEMENT_CREATION";
	
	/**
	 * Mapping containing vista clinical reminder response XML Elements for the ClinicalReminders template.
	 * This map will be used to query the xml.
	 */
	private Map<String,String> clinicalRemindersResponseXmlStructure;
	
	/**
	 * Mapping containing clinical reminder response XML tags data for the RPC call
	 */
	private Map<String,String> clinicalRemindersVistaResponseMetaData;
	
	/**
	 * A record is emitted whenever the next row has an "IEN" key, and again after the last row.
	 * For example, rows [IEN, detail, detail, IEN, detail] give two clinicalReminder elements.
	 */
	@SuppressWarnings("unchecked")
	public Element formatResponse(	List<Map<String,Object>> resultList, 
			  						String domainEntryPoint, 
			  						String templateId) throws Exception {
		
		// call this method to remove unwanted XML from the stored procedure
		resultList = this.formatResultList(resultList);
		Element results = DocumentHelper.createElement("results");		
		Element record = DocumentHelper.createElement("clinicalReminder");		
		List<Node> nodeList = null;
		Map<String,Object> nextEntry = null;
		Document refDoc = null;
		Element ele = null;
		int i = 1;
		for(Map<String,Object> map : resultList) {
			// Nodes are detached from refDoc below, so it is fetched again for every row.
			refDoc = this.getRefDocument(domainEntryPoint, templateId);
			//walk the tree and replace any default reference values
			treeWalk(refDoc.getRootElement(),map);
			for(String elementName : clinicalRemindersResponseXmlStructure.keySet()) {
				nodeList = refDoc.selectNodes(clinicalRemindersResponseXmlStructure.get(elementName));
					// The first time a name appears in a record, each matched node gets its own
					// wrapper. Rows after that append into the first wrapper with that name.
					if(record.element(elementName) == null) {
						for(Node addNode : nodeList) {
							if(elementName.startsWith(ClinicalRemindersBlobStrategy.SKIP_ELEMENT_CREATION)) {
								record.add(addNode.detach());
							}
							else {
								record.addElement(elementName).add(addNode.detach());
							}
						}
					}
					else {
						ele =  record.element(elementName);
						for(Node addNode : nodeList) {
							ele.add(addNode.detach());
						}
					}
			}
			// i is the 1-based position of the row after the current one.
			if(i < resultList.size()) {
				nextEntry = resultList.get(i);				
				if(nextEntry.containsKey("IEN")) {
					createResponse(results,record);
				}
			}
			else if(i == resultList.size()) {
				createResponse(results,record);
			}
			i++;
		}
		return results;
	}
    
	/**
	 * This method populates the results Element with the results from each record. The record Element must
	 * be cleared after each entry is added to results element
	 * 
	 * @param results
	 * @param record
	 */
	@SuppressWarnings("unchecked")
	private void createResponse(Element results, Element record) {
		// Only child elements are moved into the new element. clearContent then empties record so
		// it can collect the next group.
		Element clinicalReminder = DocumentHelper.createElement("clinicalReminder");		
		List<Element> nodeList = record.elements();
			for(Node addNode : nodeList) {
				clinicalReminder.add(addNode.detach());
			}
		results.add(clinicalReminder);
		record.clearContent();
	}
       
	/**
	 * This method is used to remove unwanted XML data returned from the stored procedure
	 *   i.e. Appended value containing XML defs and XML metadtat
	 * 
	 * @param List<Map<String,Object>> resultList - the result set from the stored procedure
	 * 
	 * @return List<Map<String,Object>> buildResultList 
	 * 
	 * @throws IOException 
	 */
	@SuppressWarnings("unchecked")
	protected List<Map<String,Object>> formatResultList(List<Map<String,Object>> resultList) 
		throws IOException {
		BufferedReader reader = null;
		Document storedProcResult = null;
		String readLine = null;
		StringBuffer response = new StringBuffer();
		
		// Only the "stream" bytes of the first row are read, as UTF-8.
		// readLine drops line breaks, so the lines are joined with nothing between them.
		reader = new BufferedReader(
				new InputStreamReader(
						new ByteArrayInputStream((byte[])resultList.get(0).get("stream")), StandardCharsets.UTF_8));
		do{
			 readLine = reader.readLine();
			 if(readLine != null) {
				 response = response.append(readLine);
			 }
		}while(readLine != null);
		List<Map<String,Object>> buildResultList = new ArrayList<Map<String,Object>>();
		//The stored procedure output has no root tag, so it is wrapped in one before parsing.
		try {
		storedProcResult = DocumentHelper.parseText("<results>" + response.toString() + "</results>");
		} catch (DocumentException e) {
		       throw new PersistenceException(ErrorCodeEnum.DOC_PARSER_DOM_EXCEPTION,
		                                       e, e.getMessage());
		}
		buildResultList = getResults(resultList, storedProcResult, buildResultList);

		return buildResultList;
	}
	
	
	/**
	 * Outer rows are split on '^' and paired by position with the names in outerDef/columnDef. For
	 * example, names "IEN^NAME^STATUS" and value "5^^X" give {IEN=5, STATUS=X}, because empty
	 * names and values are skipped. A value with more fields than there are names throws
	 * NoSuchElementException.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String,Object>> getResults(List<Map<String,Object>> resultList, Document storedProcResult,
			List<Map<String,Object>> buildResultList) {
		String valueAsString = null;
		Element colElement = null;
		Scanner valueScanner = null, columnNameScanner = null;
		String colName = null, colValue = null;
		Map<String,Object> newRowMap = null;
		String innerValueAsString = null;
		Scanner innerValueScanner = null, innerColumnNameScanner = null;
		String innerColName = null, innerColValue = null;
		Element innerElementContainingColumnNames = null;
		String innerColumnNameAsString = null;
		List<Node> innerColElements = null;
		Map<String,Object> innerRowMap = null;

		Element elementContainingColumnNames = storedProcResult.getRootElement().
			element(clinicalRemindersVistaResponseMetaData.get("outerDef")).
			element(clinicalRemindersVistaResponseMetaData.get("columnDef"));
		String columnNameAsString = elementContainingColumnNames.getText();
		List<Element> dataElements = storedProcResult.getRootElement()
			.elements(clinicalRemindersVistaResponseMetaData.get("outerTag"));
		int i = 0;
		// start generic code to process values at this level
		if ( dataElements.size() > 0 ) {
			for ( Element dataElementValue : dataElements ) {

				colElement = (Element) dataElementValue.selectSingleNode(clinicalRemindersVistaResponseMetaData.get("columnTag")); 
				newRowMap = new HashMap<String, Object>();
				valueAsString = colElement.getText();
				// An empty outer row adds no map, but its detail rows are still processed.
				if (valueAsString.length() > 0) {
					valueScanner = new Scanner(valueAsString).useDelimiter("\\^");
					columnNameScanner = new Scanner(columnNameAsString).useDelimiter("\\^");
					while (valueScanner.hasNext()) {
						colName = columnNameScanner.next();
						colValue = valueScanner.next();
						if ((colName != null && colName.length() > 0) && (colValue != null && colValue.length() > 0)) {
							newRowMap.put(colName, colValue);
						}
					}

					buildResultList.add(newRowMap);
				}
				// start detail level code
				innerElementContainingColumnNames = storedProcResult.getRootElement().
					element(clinicalRemindersVistaResponseMetaData.get("outerDef")).
					element(clinicalRemindersVistaResponseMetaData.get("dtlColumnDef"));
				innerColumnNameAsString = innerElementContainingColumnNames.getText();
				innerColElements = dataElementValue.selectNodes(clinicalRemindersVistaResponseMetaData.get("dtlColumnTag"));
				for (Node innerColElement : innerColElements) {
					innerRowMap = new HashMap<String, Object>();
					innerValueAsString = innerColElement.getText();
					if (innerValueAsString.length() > 0) {
						innerValueScanner = new Scanner(innerValueAsString).useDelimiter("\\^");
						innerColumnNameScanner = new Scanner(innerColumnNameAsString).useDelimiter("\\^");
						while (innerValueScanner.hasNext()) {
							innerColName = innerColumnNameScanner.next();
							innerColValue = innerValueScanner.next();
							if ((innerColName != null && innerColName.length() > 0)
									&& (innerColValue != null && innerColValue.length() > 0)) {
								innerRowMap.put(innerColName, innerColValue);
							}
						}
						                   
					}
					// Detail maps are added even when their text is empty, so they can be empty
					// maps.
					buildResultList.add(innerRowMap);
				}
				i++;
			}
		}
		// The site id and "USVHA" go on the first row only; no rows give an empty list.
		if (!buildResultList.isEmpty()) {
			buildResultList.get(0).put("SITE ID", (String) resultList.get(0).get("siteID"));
			buildResultList.get(0).put("USVHA", "USVHA");	
		}

		return buildResultList;
	}

    public void setClinicalRemindersVistaResponseMetaData(
                    Map<String, String> clinicalRemindersVistaResponseMetaData) {
           this.clinicalRemindersVistaResponseMetaData = clinicalRemindersVistaResponseMetaData;
    }
	
    public void setClinicalRemindersResponseXmlStructure(
            Map<String, String> clinicalRemindersResponseXmlStructure) {    	
    	this.clinicalRemindersResponseXmlStructure = clinicalRemindersResponseXmlStructure;
	}
}
