/*
 * Builds skeleton dom4j response documents: all four public builders delegate to buildDocument.
 * The clinical and Pathways variants produce the same structure and differ only in whether a
 * patients/patient section is added. Root name, prefix and namespace URI come from fields with
 * defaults that the setters replace.
 */
package gov.va.med.cds.clinicaldata.vhim400;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Builds the empty response documents of an application: a root element (its name and
 * namespace configured) holding templateId, requestId and, when asked, patients/patient.
 */
public class ClinicalDataResponse implements ClinicalDataResponseInterface, PathwaysDataResponseInterface
{
	/**
	 * Each build reads these fields anew, so a setter call affects only documents built after it.
	 */
	private String rootElementName = "ClinicalData";
	private String namespacePrefix = "clinicaldata";
	private String namespaceUri = "Clinicaldata";

	@Override
	public Document buildEmptyClinicalDocument(String aTemplateId, String aRequestId)
	{
		return buildDocument(aTemplateId, aRequestId, true);
	}

	@Override
	public Document buildEmptyClinicalDocumentWithoutPatient(String aTemplateId, String aRequestId)
	{
		return buildDocument(aTemplateId, aRequestId, false);
	}

	@Override
	public Document buildEmptyPathwaysDocumentWithPatient(String aTemplateId, String aRequestId)
	{
		return buildDocument(aTemplateId, aRequestId, true);
	}

	@Override
	public Document buildEmptyPathwaysDocumentWithoutPatient(String aTemplateId, String aRequestId)
	{
		return buildDocument(aTemplateId, aRequestId, false);
	}

	private Document buildDocument(String aTemplateId, String aRequestId, boolean aWithPatient)
	{
		Element root = DocumentHelper.createElement(new QName(rootElementName, new Namespace(namespacePrefix, namespaceUri)));
		Document document = DocumentHelper.createDocument(root);
		root.addElement("templateId").setText(aTemplateId);
		root.addElement("requestId").setText(aRequestId);
		// Children are added in the fixed order templateId, requestId, then patients;
		// buildEmptyClinicalDocument("T1", "R1") gives a ClinicalData root holding templateId T1,
		// requestId R1 and a patients element with one empty patient.
		if (aWithPatient)
		{
			root.addElement("patients").addElement("patient");
		}
		return document;
	}

	public void setRootElementName(String aRootElementName)
	{
		this.rootElementName = aRootElementName;
	}

	public void setNamespacePrefix(String aNamespacePrefix)
	{
		this.namespacePrefix = aNamespacePrefix;
	}

	public void setNamespaceUri(String aNamespaceUri)
	{
		this.namespaceUri = aNamespaceUri;
	}
}
