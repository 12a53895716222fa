package gov.va.med.cds.clinicaldata;

/**
 * The operations a CDS request performs. Template meta data names its operation by one of these
 * constant names (e.g. requestType=Read).
 */
public enum Operation
{
	Create,
	Read,
	Update,
	Delete,
	Append
}
