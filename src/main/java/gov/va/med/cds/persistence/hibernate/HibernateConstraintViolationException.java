package gov.va.med.cds.persistence.hibernate;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.persistence.PersistenceException;

import org.hibernate.exception.ConstraintViolationException;

/**
 * Raised when a write violates a database constraint; the client message carries the database's
 * own message for the violation.
 */
public class HibernateConstraintViolationException extends PersistenceException {

	private static final long serialVersionUID = -4518896310279164531L;

	/**
	 * Creates the exception from Hibernate's constraint violation.
	 * @param aConstraintViolation the violation Hibernate reported
	 */
	public HibernateConstraintViolationException(ConstraintViolationException aConstraintViolation) {
		super(ErrorCodeEnum.HIBERNATE_CONSTRAINT_VIOLATION, aConstraintViolation,
				(aConstraintViolation.getSQLException() == null) ? aConstraintViolation.getMessage()
						: aConstraintViolation.getSQLException().getMessage());
	}
}
