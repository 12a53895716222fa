/*
 * Read-only Hibernate composite user type that works like the full person-name type, except that
 * nullSafeGet returns the parsed VistaPersonName itself instead of building an HL72PersonName. It
 * reads one string column and returns null for a null result set or SQL NULL. Otherwise it wraps
 * the text unconditionally, even when the text has no name components. Writes and component
 * property access throw UnsupportedOperationException. The type reports itself immutable, so copy,
 * replace and cache conversion return the same instance.
 */
package gov.va.med.cds.persistence.hibernate.common;

import gov.va.med.cds.exception.ErrorCodeEnum;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.hibernate.usertype.CompositeUserType;

public class VistaReducedReadPersonNameUserType implements CompositeUserType {
	
	@Override
	public Object nullSafeGet(ResultSet resultSet, String[] names, SharedSessionContractImplementor session, Object owner) throws HibernateException, SQLException {
        
        VistaPersonName personName = null;
        
        // Only the first column name is read, and it is fetched twice: once for the null check and
        // once to build the name.
        if (resultSet != null && resultSet.getString(names[0]) != null){
            personName = new VistaPersonName(resultSet.getString(names[0]));
        }
        
        return personName;
    }

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session) throws HibernateException, SQLException {
        // Any insert or update of this property fails here.
        throw new UnsupportedOperationException("VistaReducedReadPersonNameUserType nullSafeSet method not implemented.");
    }

	@Override
	public boolean isMutable() { return false; }

	@Override
	public Object replace(Object original, Object target, SharedSessionContractImplementor session, Object owner) throws HibernateException {
		return original;
	}

	@Override
	public void setPropertyValue(Object component, int property, Object value) throws HibernateException {
        throw new UnsupportedOperationException("VistaReducedReadPersonNameUserType setPropertyValue method not implemented.");
	}

	@Override
	public Object assemble(Serializable cached, SharedSessionContractImplementor session, Object owner) throws HibernateException {
		return cached;
	}

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		return value;
	}

	@Override
	public Serializable disassemble(Object value, SharedSessionContractImplementor session) throws HibernateException {
        return (Serializable) value;
	}

	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
        // A null first argument is never equal, not even to null; otherwise equality is by
        // reference.
        if (x == null) { return false; }
        else {
        	return (x == y);
        }
	}

	@Override
	public String[] getPropertyNames() {
		// A single unnamed STRING property matches the one column nullSafeGet reads.
		return new String[]{""};
	}

	@Override
	public Type[] getPropertyTypes() {
		return new Type[]{StandardBasicTypes.STRING};
	}

	@Override
	public Object getPropertyValue(Object component, int property) throws HibernateException {
        throw new UnsupportedOperationException(
        		new MethodNotImplementedException(ErrorCodeEnum.METHOD_NOT_IMPLEMENTED, getClass().getName())
        		);
	}

	@Override
	public int hashCode(Object x) throws HibernateException {
        if (x == null) {
            return 0;
            }
        else {
        	return x.hashCode();
        }
	}

	/**
	 * The mapped entity property must be typed to accept VistaPersonName, since that is what
	 * nullSafeGet returns.
	 */
	@Override
	public Class<VistaPersonName> returnedClass() {
		return VistaPersonName.class;
	}

}
