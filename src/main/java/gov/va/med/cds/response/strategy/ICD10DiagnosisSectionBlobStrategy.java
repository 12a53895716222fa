/*
 * Turns a diagnosis blob from a stored procedure into a sectionData tree and returns that tree.
 * The blob is decoded, wrapped in a root element and parsed. Each top-level blob element is then
 * moved into the new tree: dxSection elements go under a patient element or under
 * clinicalSections/dxSections, a patient element becomes the patient section, and anything else
 * goes straight under clinicalSections.
 */
package gov.va.med.cds.response.strategy;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ICD10DiagnosisSectionBlobStrategy
extends ReferenceMappingVistaResponseBlobStrategy {

	@SuppressWarnings("unchecked")
	@Override
	public Element formatResponse(List<Map<String, Object>> resultList,
			String domainEntryPoint, String templateId) throws Exception {
					
		Element results = DocumentHelper.createElement("results");
		//Add the sectionData Node
		results.addElement("sectionData");
		Element sectionData = results.element("sectionData");
		//Add clinicalSections
		sectionData.addElement("clinicalSections");
		Element clinicalSections = sectionData.element("clinicalSections");
		//Add dxSections
		clinicalSections.addElement("dxSections");
		Element dxSection = clinicalSections.element("dxSections");
		//Parse the data as a dom document
		Document blobDocument = DocumentHelper.parseText(this.extractICD10BlobData(resultList));
		Element patientSection = null;
		List<Element> blobElementList = blobDocument.getRootElement().elements();
		for (Element blobElement : blobElementList) {
			blobElement.detach();
			if (blobElement.getName().equals("dxSection")) {
				Element sectionNameElement = blobElement.element("sectionName");
				// Each ACTIVE PROBLEMS section gets its own dxSections wrapper, and all of them
				// share one patient element.
				if (sectionNameElement.getTextTrim().equals("ACTIVE PROBLEMS")) {
					if (patientSection == null) {
						sectionData.addElement("patient");
						patientSection = sectionData.element("patient");						
					}
					Element patientDxSections = patientSection.addElement("dxSections");
					patientDxSections.add(blobElement);
				} else {
					dxSection.add(blobElement);
				}
			} else if (blobElement.getName().equals("patient")) {
				// Only a patient element seen before any patient section exists is kept. Later
				// ones, or one that follows an ACTIVE PROBLEMS section, are detached and dropped.
				if (patientSection == null) {
					sectionData.addElement("patient");
					patientSection = sectionData.element("patient");
					patientSection.add(blobElement);
				}		
			}
			else {
				clinicalSections.add(blobElement);
			}
		}
		// sectionData is returned, not results; results stays attached as its parent.
		return sectionData;			
	}	
	
	private String extractICD10BlobData(List<Map<String, Object>> resultList)
	throws IOException {
		// Only the "stream" bytes of the first row are used, so an empty result list throws.
		final String blobText =
			new String((byte[])resultList.get(0).get("stream"), "UTF-8");
		// Every '&' is escaped so that raw ampersands parse. Existing entities are escaped too:
		// "&amp;" becomes "&amp;amp;" and is read back as the text "&amp;".
		return "<temp>" + blobText.replace("&", "&amp;") + "</temp>";
	}
}
