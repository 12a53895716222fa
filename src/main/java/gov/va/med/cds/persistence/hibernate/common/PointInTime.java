/*
 * Keeps a timestamp string in a bean with a getter, a setter and a public field. The class
 * implements Hibernate's BasicType, but every interface method returns a fixed value (null, 0 or
 * false) or does nothing, without reading its arguments. So the type neither reads from nor writes
 * to JDBC, and it does not copy, compare or hash values. The only state and behaviour are the
 * timestamp field and its accessors. PointInTimeUserType maps the generated basedatatypes
 * PointInTime, not this class.
 */
package gov.va.med.cds.persistence.hibernate.common;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.jdbc.Size;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.BasicType;
import org.hibernate.type.ForeignKeyDirection;
import org.hibernate.type.Type;

/**
 * Holds an ISO timestamp string; the BasicType methods are stubs.
 *
 */
public class PointInTime 
	implements BasicType
{
	/**
	 * Public, so code can read or replace the value without the accessors; both routes touch the
	 * same field.
	 */
	public String timestamp;
	
	/**
	 * timestamp starts as null.
	 */
	public PointInTime()
	{
	}
	
	public String getTimestamp()
	{
		return timestamp;
	}
	
	/**
	 * The value is stored as given, with no format check, and null is accepted.
	 */
	public void setTimestamp(String theTimestamp)
	{
		timestamp = theTimestamp;
	}

	/**
	 * Returns null whatever was cached; disassemble, deepCopy, resolve and both replace forms
	 * below return null the same way.
	 */
	public Object assemble(Serializable cached, SharedSessionContractImplementor session, Object owner)
			throws HibernateException {
		return null;
	}

	public void beforeAssemble(Serializable cached, SharedSessionContractImplementor session) {
		
	}

	/**
	 * Returns 0 for any pair, so every two values order as equal.
	 */
	public int compare(Object x, Object y) {
		return 0;
	}

	public Object deepCopy(Object value, SessionFactoryImplementor factory) throws HibernateException {
		return null;
	}

	public Size[] defaultSizes(Mapping mapping) throws MappingException {
		return null;
	}

	public Size[] dictatedSizes(Mapping mapping) throws MappingException {
		return null;
	}

	public Serializable disassemble(Object value, SharedSessionContractImplementor session, Object owner)
			throws HibernateException {
		return null;
	}

	/**
	 * Reports zero columns, and sqlTypes below returns null rather than an array.
	 */
	public int getColumnSpan(Mapping mapping) throws MappingException {
		return 0;
	}

	/**
	 * Both hash methods return 0 for every value, null included.
	 */
	public int getHashCode(Object x) throws HibernateException {
		return 0;
	}

	public int getHashCode(Object x, SessionFactoryImplementor factory) throws HibernateException {
		return 0;
	}

	public String getName() {
		return null;
	}

	/**
	 * Returns null, so no Java class is reported for values of this type.
	 */
	public Class getReturnedClass() {
		return null;
	}

	public Type getSemiResolvedType(SessionFactoryImplementor factory) {
		return null;
	}

	public Object hydrate(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		return null;
	}

	public boolean isAnyType() {
		return false;
	}

	public boolean isAssociationType() {
		return false;
	}

	public boolean isCollectionType() {
		return false;
	}

	public boolean isComponentType() {
		return false;
	}

	public boolean isDirty(Object old, Object current, SharedSessionContractImplementor session)
			throws HibernateException {
		return false;
	}

	public boolean isDirty(Object old, Object current, boolean[] checkable, SharedSessionContractImplementor session)
			throws HibernateException {
		return false;
	}

	public boolean isEntityType() {
		return false;
	}

	/**
	 * Both isEqual forms and isSame return false even for the same reference, while both isDirty
	 * forms and isModified also return false, so a value is never seen as changed.
	 */
	public boolean isEqual(Object x, Object y) throws HibernateException {
		return false;
	}

	public boolean isEqual(Object x, Object y, SessionFactoryImplementor factory) throws HibernateException {
		return false;
	}

	public boolean isModified(Object old, Object current, boolean[] checkable, SharedSessionContractImplementor session)
			throws HibernateException {
		return false;
	}

	public boolean isMutable() {
		return false;
	}

	public boolean isSame(Object x, Object y) throws HibernateException {
		return false;
	}

	/**
	 * Neither nullSafeGet form reads the ResultSet; each returns null.
	 */
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		return null;
	}

	public Object nullSafeGet(ResultSet rs, String name, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		return null;
	}

	/**
	 * Neither nullSafeSet form binds anything at index, so the statement parameter is left as it
	 * was.
	 */
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index, boolean[] settable,
			SharedSessionContractImplementor session) throws HibernateException, SQLException {
		
	}

	public Object replace(Object original, Object target, SharedSessionContractImplementor session, Object owner,
			Map copyCache) throws HibernateException {
		return null;
	}

	public Object replace(Object original, Object target, SharedSessionContractImplementor session, Object owner,
			Map copyCache, ForeignKeyDirection foreignKeyDirection) throws HibernateException {
		return null;
	}

	public Object resolve(Object value, SharedSessionContractImplementor session, Object owner) throws HibernateException {
		return null;
	}

	public Object semiResolve(Object value, SharedSessionContractImplementor session, Object owner)
			throws HibernateException {
		return null;
	}

	public int[] sqlTypes(Mapping mapping) throws MappingException {
		return null;
	}

	public boolean[] toColumnNullness(Object value, Mapping mapping) {
		return null;
	}

	public String toLoggableString(Object value, SessionFactoryImplementor factory) throws HibernateException {
		return null;
	}

	/**
	 * Returns null rather than an array of keys.
	 */
	public String[] getRegistrationKeys() {
		return null;
	}

	

}
