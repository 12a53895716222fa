package gov.va.med.cds.util;

/**
 * This class represents the properties that can be set now, or can be
 * monitored via JMX (e.g. via (the Sun) JConsole utility).
 */
public interface PerformanceLogMBeanInterface
{
     /**
     * true when enabled.
     */
    public boolean isEnabled();

    /**
     * Sets the enabled property
     * @param enabled - boolean - true when enabled,
     * false when disabled.
     */
    public void setEnabled(boolean enabled);
    

}
