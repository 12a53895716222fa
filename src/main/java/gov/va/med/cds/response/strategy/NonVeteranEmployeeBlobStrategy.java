/*
 * Copies chosen elements from a stored procedure blob into a new results element. extractBlobData
 * decodes the first row's "stream" bytes, wraps them in a temp root and escapes ampersands.
 * formatResponse parses that text and uses the injected parentElement and childElement to pick a
 * list of elements. Each picked element is then moved under results.
 */
package gov.va.med.cds.response.strategy;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class NonVeteranEmployeeBlobStrategy implements VistaStoredProcedureResponseStrategyInterface{

	private String parentElement;
	private String childElement;
	
	public void setParentElement(String parentElement) {
		this.parentElement = parentElement;
	}

	public void setChildElement(String childElement) {
		this.childElement = childElement;
	}

	@SuppressWarnings("unchecked")
	public Element formatResponse(	List<Map<String,Object>> resultList, 
			  						String domainEntryPoint, 
			  						String templateId) throws Exception {
		List<Element> blobElementList = null;		
		
		Element results = DocumentHelper.createElement("results");
		//Parse the data as a dom document
		Document document = DocumentHelper.parseText(this.extractBlobData(resultList));
		//Walk through the elements
		if(null != parentElement && parentElement.equals("temp")){
			// The root is the temp wrapper added by extractBlobData, so "temp" selects every
			// top-level element of the blob.
			blobElementList = document.getRootElement().elements();
		}
		else if(null != parentElement){
			if(null != childElement){
				// Only the first matching parent and the first matching child are followed; the
				// child's own children are copied.
				blobElementList = document.getRootElement().
				element(parentElement).element(childElement).elements();
			}
			else{			
				// Here the elements named parentElement themselves are copied, not their children.
				blobElementList = document.getRootElement().elements(parentElement);
			}
		}
		else
		{
			// With no parentElement, the children of the first patients/patient pair under the
			// root are copied.
			blobElementList = document.getRootElement().
				element("patients").element("patient").elements();
		}
		for (Element blobElement : blobElementList) {
			// detach moves each element out of the parsed document, so it can be added to results.
			results.add(blobElement.detach());
		}
		return results;
	}
	
	private String extractBlobData(List<Map<String, Object>> resultList)
	throws IOException {
		String readLine = null;
		StringBuffer response = new StringBuffer();

		// Reads UTF-8, and line breaks are dropped when the lines are joined.
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(
						new ByteArrayInputStream((byte[])resultList.get(0).get("stream")), StandardCharsets.UTF_8));
		do{
			 readLine = reader.readLine();
			 if(readLine != null) {
				 response = response.append(readLine);
			 }
		}while(readLine != null);
		// The replace also escapes '&' in existing entities: "&lt;" becomes "&amp;lt;", which
		// parses back to the literal text "&lt;".
		return "<temp>" + response.toString().replace("&", "&amp;") + "</temp>";
	}
}
