package gov.va.med.cds.persistence.hibernate.common;

import java.util.HashMap;

/**
 * Holds the mapping from facility ID to time zone, used when converting
 * datetimes coming out of the VistA database into standard datetime format.
 */
public class VistaTimeZoneOffset {
    
    private static HashMap<String,String> facilityIdTimeZoneMap = null;
    
    /**
     * setFacilityIdTimeZoneMap must be called first, or the null map throws NullPointerException.
     * An unknown facility ID returns null.
     */
    public static String getTimeZone(String facilityId){
        if (!facilityIdTimeZoneMap.containsKey(facilityId)) return null;
        
        return facilityIdTimeZoneMap.get(facilityId);
    }
    
    public static void setFacilityIdTimeZoneMap(HashMap<String,String> facilityTimeZone){
    	VistaTimeZoneOffset.facilityIdTimeZoneMap = facilityTimeZone;
    }
}
