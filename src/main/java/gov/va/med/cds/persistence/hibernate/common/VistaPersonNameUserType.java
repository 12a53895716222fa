/*
 * Hibernate composite user type that turns one VistA name string column into an HL72PersonName
 * when an entity is loaded. Hibernate calls nullSafeGet with the result set and column names. It
 * parses the first column with VistaPersonName and copies each non-empty component across. The
 * type is read-only: writing to the database and reading or setting component properties throw
 * UnsupportedOperationException. Because values are reported immutable, copy, replace and the
 * cache assemble and disassemble steps all hand back the same instance.
 */
package gov.va.med.cds.persistence.hibernate.common;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.template.generated.basedatatypes.HL72PersonName;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.hibernate.usertype.CompositeUserType;

/**
 * CompositeUserType implementation that reads a VistA person name column
 * and maps its components into an HL72PersonName.
 */
public class VistaPersonNameUserType implements CompositeUserType{

	@Override
	public Object nullSafeGet(ResultSet resultSet, String[] names, SharedSessionContractImplementor session, Object owner) throws HibernateException, SQLException {
        
        VistaPersonName personName = null;
        
        // Only the first column name is read; a null result set or SQL NULL yields null without
        // any parsing.
        if (resultSet != null && resultSet.getString(names[0]) != null){
            personName = new VistaPersonName(resultSet.getString(names[0]));
            HL72PersonName hl72PersonName = null;

            // When the parsed string has no name components, the method returns null even though
            // the column held text.
            if (personName.hasNameComponents()){
            	hl72PersonName = new HL72PersonName();
                
                // Each component is copied only when it is non-null and non-empty, so an empty
                // piece leaves the matching HL72PersonName field unset rather than set to an empty
                // string.
                if (personName.getPrefix() != null && personName.getPrefix().length() != 0) {
                	hl72PersonName.setPrefix(personName.getPrefix());
                }
                if (personName.getGiven() != null && personName.getGiven().length() != 0) {
                	hl72PersonName.setGiven(personName.getGiven());
                }
                if (personName.getMiddle() != null && personName.getMiddle().length() != 0) {
                	hl72PersonName.setMiddle(personName.getMiddle());
                }
                if (personName.getFamily() != null && personName.getFamily().length() != 0) {
                	hl72PersonName.setFamily(personName.getFamily());
                }
                if (personName.getSuffix() != null && personName.getSuffix().length() != 0) {
                	hl72PersonName.setSuffix(personName.getSuffix());
                }
                if (personName.getTitle() != null && personName.getTitle().length() != 0) {
                	hl72PersonName.setTitle(personName.getTitle());
                }
            }
            
            return hl72PersonName;
        }
            
        return null;
    }

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session) throws HibernateException, SQLException {
        // Any insert or update that writes this property fails here, so the mapping can only serve
        // reads.
        throw new UnsupportedOperationException(
        		new MethodNotImplementedException(ErrorCodeEnum.METHOD_NOT_IMPLEMENTED, getClass().getName())
        		);
    }

	/**
	 * Reporting immutable is why deepCopy, replace, assemble and disassemble can pass the same
	 * instance through unchanged.
	 */
	@Override
	public boolean isMutable() { return false; }

	@Override
	public Object replace(Object original, Object target, SharedSessionContractImplementor session, Object owner) throws HibernateException {
		return original;
	}

	@Override
	public void setPropertyValue(Object component, int property, Object value) throws HibernateException {
        throw new UnsupportedOperationException(
        		new MethodNotImplementedException(ErrorCodeEnum.METHOD_NOT_IMPLEMENTED, getClass().getName())
        		);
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
        // The cast succeeds only for Serializable values; null passes through as null.
        return (Serializable) value;
	}

	/**
	 * Compares by reference only. A null first argument is equal only to a null second argument.
	 */
	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
        if (x == null) { return y == null; }
        else {
        	return (x == y);
        }
	}

	@Override
	public String[] getPropertyNames() {
		// One unnamed STRING property describes the single column this type reads; its position
		// matches the one entry in getPropertyTypes.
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
        // Null hashes to 0; otherwise the object's own hashCode is used.
        if (x == null) {
            return 0;
            }
        else {
        	return x.hashCode();
        }
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class returnedClass() {
		// Hibernate types the mapped property from this, so the entity field must accept
		// HL72PersonName, which is what nullSafeGet builds.
		return HL72PersonName.class;
	}

}
