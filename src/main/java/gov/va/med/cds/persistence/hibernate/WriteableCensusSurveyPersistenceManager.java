/*
 * Records one weekly census survey segment for a patients write request. performCUADOnPatientsData
 * runs in a single transaction on the current session of the template's session factory. It turns
 * the incoming element into Patients and checks the report week. The census_master_records named
 * query then registers the segment. A delegate persists the survey response, and the
 * census_segment_complete named query marks the segment done. Each step uses the same session, so
 * all three database steps commit or roll back together. Any error code returned by the
 * registration query is turned into a PersistenceException before anything else is written.
 */
package gov.va.med.cds.persistence.hibernate;

import gov.va.med.cds.clinicaldata.DomainEntryPoint;
import gov.va.med.cds.clinicaldata.Operation;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.exception.OperationNotSupportedException;
import gov.va.med.cds.persistence.PersistenceException;
import gov.va.med.cds.persistence.WritePersistenceManagerInterface;
import gov.va.med.cds.request.ValidationException;
import gov.va.med.cds.rules.BooleanRuleInterface;
import gov.va.med.cds.template.generated.clinicaldata.Patients;
import gov.va.med.cds.template.generated.clinicaldata.RoutingDataType;
import gov.va.med.cds.template.generated.common.ClinicalDataPatient;
import gov.va.med.cds.template.generated.surveys.CensusSurveyResponse;
import gov.va.med.cds.template.generated.surveyscommon.Vendor;
import gov.va.med.cds.util.DateTimeUtil;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.dom4j.Element;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@EnableTransactionManagement
@EnableAspectJAutoProxy
public class WriteableCensusSurveyPersistenceManager extends AbstractHibernatePersistenceManager implements
		WritePersistenceManagerInterface {

	/**
	 * Write rules tried in order by isApplicable.
	 */
	private List<BooleanRuleInterface> rules;
	private String cdsAppName;
	private CensusResponsePersistenceManagerInterface censusResponsesPersistenceManager;
	/**
	 * Raw setter input, kept only as passed; the parsed value lives in CENSUS_EARLIEST_START_DATE.
	 */
	private String censusEarliestStartDate;
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Earliest Sunday a report week may start on. The field is static, so
	 * setCensusEarliestStartDate on any instance changes the limit for every instance.
	 */
	private static LocalDate CENSUS_EARLIEST_START_DATE = LocalDate.of(2005, 10, 02);

	@Override
	public boolean isApplicable(Object aCritera) throws PersistenceException {
		// Returns true as soon as one rule accepts the criteria, and later rules are not
		// evaluated. An empty rule list yields false.
		boolean applicable = false;

		for (BooleanRuleInterface rule : this.rules) {
			applicable = rule.evaluate(aCritera);
			if (applicable) {
				break;
			}
		}

		return applicable;
	}

	@Override
	public String performCUADOnClinicalData(String templateId, Operation operation, Object aObject,
			DomainEntryPoint domainEntryPoint) throws PersistenceException {

		// Clinical data writes are not offered by this manager; only the patients path below is.
		throw new OperationNotSupportedException(ErrorCodeEnum.METHOD_NOT_IMPLEMENTED);
	}

	// operate on Census Response and patients data

	@Override
	@Transactional(value = "hdr2TransactionManager", propagation = Propagation.REQUIRED, isolation = Isolation.READ_COMMITTED, readOnly = false)
	public String performCUADOnPatientsData(String aTemplateId, String aRequestId, Operation aOperation,
			Object aObject, DomainEntryPoint aDomainEntryPoint) throws PersistenceException {

		Session session = null;
		String resultId = "";

		try {
			session = getSessionFactory(aTemplateId).getCurrentSession();

			// Unmarshall the incoming objects
			Patients patients = (Patients) super.unmarshalElementToObject((Element) aObject, aDomainEntryPoint);

			// Registers the segment and returns the IDs used by the later steps. An error code
			// other than the three that are let through has already been thrown as an exception.
			CensusIDs censusIDs = addCensusSegments(aTemplateId, aRequestId, aOperation, aObject, aDomainEntryPoint,
					session, patients);
			String errorMessage = censusIDs.geterrorMessage();

			// A duplicate segment counts as already handled. The empty result ID is returned, and
			// nothing is persisted or marked complete.
			if (null != errorMessage && errorMessage.equalsIgnoreCase("WRITE_REQUEST_DUPLICATE_SEGMENT")) {
				
				return resultId;
			}

			// The response is persisted before the segment is marked complete, so a failed persist
			// leaves the segment open.
			resultId = censusResponsesPersistenceManager.persistCensusResponse(aTemplateId, aRequestId, aOperation,
					aDomainEntryPoint, session, censusIDs, patients);

			// Wall-clock milliseconds, only used for the debug log below.
			double start = System.currentTimeMillis();
			updateCensusSegmentStatus(aOperation, aDomainEntryPoint, session, censusIDs);
			double elapsedMillis = System.currentTimeMillis() - start;

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("===========================================================================\n");
				LOGGER.debug("Total time updating census records status: " + elapsedMillis + "\n");
				LOGGER.debug("===========================================================================\n");
			}

		} catch (Exception e) {
			// Rethrown unchanged so the transactional proxy sees the failure and rolls back.
			throw e;
		}

		return resultId;
	}

	/**
	 *
	 * @param aTemplateId
	 * @param aRequestId
	 * @param aOperation
	 * @param aObject
	 * @param aDomainEntryPoint
	 * @param aSession
	 * @param aPatients
	 * @return
	 */
	private CensusIDs addCensusSegments(String aTemplateId, String aRequestId, Operation aOperation, Object aObject,
			DomainEntryPoint aDomainEntryPoint, Session aSession, Patients aPatients) {
		CensusIDs censusIDs = null;

		try {

			// Only the first routing data entry, first patient and first census survey response
			// are read. The caller's payload must hold at least one of each.
			final List<ClinicalDataPatient> patientsList = aPatients.getPatient();
			// The segment's last number is sent as the expected segment count, and its current
			// number identifies this segment.
			final Integer censusExpectedCount = aPatients.getSegment().getLast();
			final String segmentDatetime = aPatients.getSegment().getDatetime().toString();
			final Integer currentSegment = aPatients.getSegment().getCurrent();
			final RoutingDataType routingData = aPatients.getRoutingData().get(0);
			final String sendingApplication = routingData.getSendingApplication();
			final String stationNumber = routingData.getStationNumber();
			final String sendingFacility = routingData.getSendingFacility();
			final String receivingApplication = routingData.getReceivingApplication();
			final String receivingFacility = routingData.getReceivingFacility();
			final ClinicalDataPatient patient = patientsList.get(0);
			final CensusSurveyResponse censusSurveyResponse = patient.getCensusSurveyResponse().get(0);
			final Vendor vendor = censusSurveyResponse.getVendor();
			final String vendorName = vendor.getVendorName();
			final String vendorNumber = vendor.getVendorNumber();
			final Date reportStartDate = censusSurveyResponse.getReportStartDate();
			final Date reportEndDate = censusSurveyResponse.getReportEndDate();

			// Runs before any database call, so a bad week is rejected without touching the census
			// tables.
			validateStartDateAndEndDate(reportStartDate, reportEndDate, aRequestId, stationNumber);

			String api = "census_master_record_mgt.census_master_records";
			// senderAddress is always bound to null, and the vendor number fills the
			// vendorFacility parameter.
			Query query = aSession.getNamedQuery(api).setParameter("reportStartDate", reportStartDate)
					.setParameter("vendorName", vendorName).setParameter("vendorFacility", vendorNumber)
					.setParameter("segmentDatetime", segmentDatetime)
					.setParameter("censusExpectedCount", censusExpectedCount)
					.setParameter("currentSegment", currentSegment).setParameter("senderAddress", null)
					.setParameter("reportEndDt", reportEndDate).setParameter("requestId", aRequestId)
					.setParameter("sendingApplication", sendingApplication).setParameter("stationNo", stationNumber)
					.setParameter("sendingFacility", sendingFacility)
					.setParameter("receivingApplication", receivingApplication)
					.setParameter("receivingFacility", receivingFacility);

			List<CensusIDs> result = query.list();
			// Only the first returned row is used; it carries the IDs plus an error message and
			// ack status.
			censusIDs = result.get(0);
			String errorMessage = censusIDs.geterrorMessage();
			String ackStatus = censusIDs.getAckStatus();

			// no error case 
			if (null == errorMessage) {
				// Three outcomes let the caller continue: no message, a duplicate segment (matched
				// case-insensitively) and SUCCESS. The caller skips persisting on the duplicate
				// case.
				return censusIDs;
			}
			
			// Duplicate segment error ignore and return
			if (errorMessage.equalsIgnoreCase("WRITE_REQUEST_DUPLICATE_SEGMENT")) {
				return censusIDs;
			}
			
			// Successful response received ignore and return
			if (errorMessage.equalsIgnoreCase("SUCCESS")) {
				return censusIDs; 
			}
			
			// All other error cases throw applicable exception 
			handleErrors(errorMessage, segmentDatetime, reportStartDate, currentSegment, reportEndDate, aRequestId,
						stationNumber, ackStatus);
			
		} catch (ValidationException e) {
			// Validation and persistence exceptions, including those from handleErrors, keep their
			// own error codes. Anything else is wrapped as HDRII_OPERATION_FAILED, with the
			// deepest cause's message, or the exception's own message when it has no cause.
			throw e;
		} catch (PersistenceException e) {
			throw e;
		} catch (Exception e) {
			String rootCauseMessage = ((ExceptionUtils.getRootCause(e)) == null) ? e.getMessage()
					: ExceptionUtils.getRootCause(e).getMessage();
			throw new PersistenceException(ErrorCodeEnum.HDRII_OPERATION_FAILED, e, aOperation.name(),
					rootCauseMessage, aDomainEntryPoint.getName());
		}

		return censusIDs;
	}

	/**
	 *
	 * @param aOperation
	 * @param aDomainEntryPoint
	 * @param aSession
	 * @param aCensusIDs
	 */
	private void updateCensusSegmentStatus(Operation aOperation, DomainEntryPoint aDomainEntryPoint, Session aSession,
			CensusIDs aCensusIDs) {

		// Both IDs come from the row returned by census_master_records.
		Long censusMasterID = aCensusIDs.getcensusMasterID();
		Long censusSegmentID = aCensusIDs.getcensusSegmentID();

		try {
			String api = "census_master_record_mgt.census_segment_complete";
			Query completeQuery = aSession.getNamedQuery(api).setParameter("censusMasterID", censusMasterID)
					.setParameter("censusSegmentID", censusSegmentID);
			// The query result is discarded; only the call's effect is needed.
			completeQuery.list();
		} catch (Exception e) {
			// Same wrapping as in addCensusSegments, so callers see one error code for failed
			// database steps.
			String rootCauseMessage = ((ExceptionUtils.getRootCause(e)) == null) ? e.getMessage()
					: ExceptionUtils.getRootCause(e).getMessage();
			throw new PersistenceException(ErrorCodeEnum.HDRII_OPERATION_FAILED, e, aOperation.name(),
					rootCauseMessage, aDomainEntryPoint.getName());
		}

	}

	/**
	 *
	 * @param aStartDate
	 * @param aEndDate
	 * @param aRequestId
	 * @param aVendorId
	 * @throws ValidationException
	 */
	private void validateStartDateAndEndDate(Date aStartDate, Date aEndDate, String aRequestId, String aVendorId)
			throws ValidationException {

		// Today is taken from the JVM's default time zone.
		LocalDate today = LocalDate.now();

		LocalDate localStartDate = DateTimeUtil.asLocalDate(aStartDate);

		if (null == localStartDate) {
			throw new ValidationException(ErrorCodeEnum.WRITE_REQUEST_CENSUS_INVALID_START_DATE,
					DateTimeUtil.convertDate2String(aStartDate), DateTimeUtil.convertDate2String(aEndDate), aRequestId, aVendorId);
		}

		// The start must be a Sunday, no earlier than CENSUS_EARLIEST_START_DATE and not in the
		// future.
		if (!((DayOfWeek.SUNDAY == localStartDate.getDayOfWeek()) && (!localStartDate.isBefore(CENSUS_EARLIEST_START_DATE))
				&& (!localStartDate.isAfter(today)))) {
			throw new ValidationException(ErrorCodeEnum.WRITE_REQUEST_CENSUS_INVALID_START_DATE,
					DateTimeUtil.convertDate2String(aStartDate), DateTimeUtil.convertDate2String(aEndDate), aRequestId, aVendorId);
		}

		// Every failure in this method reports WRITE_REQUEST_CENSUS_INVALID_START_DATE, even when
		// only the end date is wrong. The caller passes the station number as aVendorId.
		LocalDate localEndDate = DateTimeUtil.asLocalDate(aEndDate);

		if (null == localEndDate) {
			throw new ValidationException(ErrorCodeEnum.WRITE_REQUEST_CENSUS_INVALID_START_DATE,
					DateTimeUtil.convertDate2String(aStartDate), DateTimeUtil.convertDate2String(aEndDate), aRequestId, aVendorId);
		}

		// The end must be a Saturday that is not in the future.
		if ((DayOfWeek.SATURDAY != localEndDate.getDayOfWeek()) || (localEndDate.isAfter(today))) {
			throw new ValidationException(ErrorCodeEnum.WRITE_REQUEST_CENSUS_INVALID_START_DATE,
					DateTimeUtil.convertDate2String(aStartDate), DateTimeUtil.convertDate2String(aEndDate), aRequestId, aVendorId);
		}

		// the report must cover exactly one week
		if (6 != ChronoUnit.DAYS.between(localStartDate, localEndDate)) {
			throw new ValidationException(ErrorCodeEnum.WRITE_REQUEST_CENSUS_INVALID_START_DATE,
					DateTimeUtil.convertDate2String(aStartDate), DateTimeUtil.convertDate2String(aEndDate), aRequestId, aVendorId);
		}

	}

	/**
	 * Every path through this method throws. An unrecognized message ends in
	 * WRITE_REQUEST_CENSUS_SEGMENT_FAILED.
	 */
	private void handleErrors(String anErrorMessage, String aSegmentDatetime, Date aReportStartDate,
			int aCurrentSegment, Date aReportEndDate, String aRequestId, String aVendorId, String anAckStatus)
			throws PersistenceException {

		// Checked before the message. An ack status other than INPROGRESS (any case) means the
		// acknowledgement is already out, whatever the error message says.
		if ((null != anAckStatus) && (!anAckStatus.equalsIgnoreCase("INPROGRESS"))) {
			throw new PersistenceException(ErrorCodeEnum.WRITE_REQUEST_CENSUS_ACK_ALREADY_SENT);
		}

		// These matches use contentEquals, which is case-sensitive, unlike the equalsIgnoreCase
		// checks in addCensusSegments.
		if (anErrorMessage.contentEquals("WRITE_REQUEST_CENSUS_TOO_MANY_SEGMENTS")) {
			throw new PersistenceException(ErrorCodeEnum.WRITE_REQUEST_CENSUS_NO_OF_SEGS_RECEPTION_TIME_EXPIRED,
					DateTimeUtil.convertDate2String(aReportStartDate), DateTimeUtil.convertDate2String(aReportEndDate), aRequestId,
					aVendorId);
		}

		// Both a duplicate segment and an already submitted census are reported as a duplicate
		// segment, with the segment datetime and number.
		if ((anErrorMessage.contentEquals("WRITE_REQUEST_CENSUS_SEGMENT_DUPLICATE"))
				|| (anErrorMessage.contentEquals("WRITE_REQUEST_CENSUS_ALREADY_SUBMITTED"))) {
			throw new PersistenceException(ErrorCodeEnum.WRITE_REQUEST_CENSUS_SEGMENT_DUPLICATE,
					DateTimeUtil.convertDate2String(aReportStartDate), aSegmentDatetime, String.valueOf(aCurrentSegment));
		}
		if (anErrorMessage.contentEquals("WRITE_REQUEST_CENSUS_STATUS_ALREADY_COMPLETE")) {
			throw new PersistenceException(ErrorCodeEnum.WRITE_REQUEST_CENSUS_STATUS_COMPLETE,
					DateTimeUtil.convertDate2String(aReportStartDate), aSegmentDatetime);
		}

		if (anErrorMessage.contentEquals("WRITE_REQUEST_CENSUS_INVALID_START_DATE")) {
			throw new PersistenceException(ErrorCodeEnum.WRITE_REQUEST_CENSUS_INVALID_START_DATE,
					DateTimeUtil.convertDate2String(aReportStartDate), DateTimeUtil.convertDate2String(aReportEndDate), aRequestId, aVendorId);
		} else {
			throw new PersistenceException(ErrorCodeEnum.WRITE_REQUEST_CENSUS_SEGMENT_FAILED,
					DateTimeUtil.convertDate2String(aReportStartDate), aSegmentDatetime, String.valueOf(aCurrentSegment));
		}
	}

	protected String createData(Session aSession, CensusSurveyResponse aSurveyResponse) {

		// Session.save returns the generated identifier, which is given back as a string.
		return aSession.save(aSurveyResponse).toString();
	}

	public void setRules(List<BooleanRuleInterface> aRules) {
		this.rules = aRules;
	}

	public void setCdsAppName(String aCdsAppName) {
		this.cdsAppName = aCdsAppName;
	}

	public void setCensusResponsesPersistenceManager(
			CensusResponsePersistenceManagerInterface aCensusResponsesPersistenceManager) {
		this.censusResponsesPersistenceManager = aCensusResponsesPersistenceManager;
	}

	public void setCensusEarliestStartDate(String aCensusEarliestStartDate) {
		this.censusEarliestStartDate = aCensusEarliestStartDate;

		if (null != this.censusEarliestStartDate) {
			DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern(DATE_FORMAT);
			// Expects yyyy-MM-dd. Text that doesn't match makes LocalDate.parse throw, and null
			// keeps the current limit.
			CENSUS_EARLIEST_START_DATE = LocalDate.parse(aCensusEarliestStartDate, dateFormat);
		}
	}

}
