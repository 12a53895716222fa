package gov.va.med.cds.template;

import gov.va.med.cds.clinicaldata.Operation;
import gov.va.med.cds.clinicaldata.TemplateMetaData;
import gov.va.med.cds.clinicaldata.TemplateMetaDataInterface;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.tfs.util.TemplateMetaDataHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This implementation of the template service was created to allow
 * developers to work on CDS without the full VHIM.  The purpose of
 * this object is to provide the same functionality as the template
 * service, but based on the file system.  An example .meta file that
 * should be used to simulate the template service should look like:
 * id=HDGetPatientDemographics-9999
 * vhimVersion=VHIM-4-1-BUILD-12
 * entryPoint=MPI
 * name=Health Demographics Get Patient Demographics
 * requestType=Read
 * description=Returns Patient Demographic Information
 * testOnly=true
 * file=path-to-file\\HDGetPatientDemographics.zip
 * 
 * A Zip containing the UI artifacts for the cdsTemplateEngine.
 *
 */
public class TemplateServiceSimulator implements TemplateServiceInterface
{

	/**
	 * Keyed by each .meta file's id property; the raw Properties are kept and turned into metadata
	 * on every request.
	 */
	private Map<String, Properties> templateMetaDataMap = new HashMap<String, Properties>();

	/**
	 * Returns a file that was specified in the .meta file
	 * @param aTemplateId - ID of the file we would like metadata for
	 * @return - File (object) with template data, null if not found
	 */
	private File getTemplateJarFile(String aTemplateId)
	{
		// Returns null when the template is unknown or has no non-empty file property.
		File file = null;
		Properties properties = this.templateMetaDataMap.get(aTemplateId);
		if (null != properties)
		{
			String filePath = properties.getProperty("file");
			if (null != filePath && 0 < filePath.length()) {
				// Lets Windows-style paths work on any platform. For example, the .meta value
				// dir\\t.zip is read by Properties as dir\t.zip and becomes dir/t.zip on Unix.
				filePath = filePath.replace('\\', File.separatorChar);
				file = new File(filePath);
			}
		}	
		return file;
	}

	/**
	 * Returns a byte array for the specified filepath.
	 * @param aFile - File that we would like to return as a byte array
	 * @return byte[] of file
	 */
	private byte[] getBytesFromFile(File aFile) 
	{
		InputStream is = null;
		byte[] bytes;
		try
		{
			is = new FileInputStream(aFile);
	
		    // Get the size of the file
		    long length = aFile.length();
	
		    // You cannot create an array using a long type.
		    // It needs to be an int type.
		    // Before converting to an int type, check
		    // to ensure that file is not larger than Integer.MAX_VALUE.
		    if (length > Integer.MAX_VALUE) {
		        // File is too large
		    	throw new IOException("File to big to convert: " + aFile.getName());
		    }
	
		    // Create the byte array to hold the data
		    bytes = new byte[(int)length];
	
		    // Read in the bytes
		    int offset = 0;
		    int numRead = 0;
		    while (offset < bytes.length
		           && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
		        offset += numRead;
		    }
	
		    // Ensure all the bytes have been read in
		    if (offset < bytes.length) {
		        throw new IOException("Could not completely read file: "+aFile.getName());
		    }
	
		    // Close the input stream
		    is.close();
		} 
		catch (IOException e)
		{
			// Every read or size failure is rethrown as a TemplateServiceException carrying the
			// absolute path.
			throw new TemplateServiceException(ErrorCodeEnum.CANNOT_LOAD_TEMPLATE_METADATA, e,
               new String[]{"Couldn't create a File from the template file path: " + aFile.getAbsolutePath(), e.getMessage()});
		}
		finally 
		{
		    // Make sure you close the stream
		    if (is != null)
		    {
		    	try
		    	{
		    		// Closing an already closed FileInputStream has no effect. This close covers
		    		// the paths that threw before the close in the try.
		    		is.close();
		    	}
		    	catch (IOException ioe)
		    	{
		    		ioe.printStackTrace();
		    	}
		    }
		}
	
		return bytes;
	}


	/**
	 * @see gov.va.med.cds.template.TemplateServiceInterface#getActiveTemplateIds(java.lang.String)
	 */
	@Override
	public Collection<String> getActiveTemplateIds(String aVhimVersion) {
		Collection<String> templateIds = new ArrayList<String>();
		//get active template ids based on a vhimVersion
		for (Map.Entry<String, Properties> entry : this.templateMetaDataMap.entrySet())
		{
			// Exact string match; a .meta file without a vhimVersion matches no version.
			if (aVhimVersion.equals(entry.getValue().getProperty("vhimVersion")))
			{
				String templateId = entry.getKey();
				templateIds.add(templateId);
			}
		}
		
		
		return templateIds;
	}


	@Override
	public TemplateMetaDataInterface getTemplateMetaData(String aTemplateId) {
		
		TemplateMetaDataInterface metaData = null;
		
		Properties metaProps = this.templateMetaDataMap.get(aTemplateId);
		if (null != metaProps)
		{
			metaData = new TemplateMetaData();
			metaData.setTemplateId( metaProps.getProperty("id"));
			String [ ] vhimVersions = TemplateMetaDataHelper.buildVhimVersions(metaProps.getProperty("vhimVersion"));
			metaData.setVhimVersions(vhimVersions);
			metaData.setDomainEntryPoints( TemplateMetaDataHelper.buildEntryPoints(metaProps.getProperty("entryPoint")) );
			metaData.setTemplateName(metaProps.getProperty("name"));
			// requestType must match an Operation constant name exactly, such as Read, or valueOf
			// throws IllegalArgumentException.
			metaData.setOperation( Operation.valueOf(metaProps.getProperty("requestType")));
			metaData.setTemplateDescription(metaProps.getProperty("description"));
			metaData.setTestOnly(metaProps.getProperty("testOnly", "false"));
			// Simulated templates are always reported as active; testOnly defaults to "false" when
			// absent.
			metaData.setStatus("ACTIVE");
			//stuff that jar here.
			File jarFile = getTemplateJarFile(aTemplateId);
			metaData.setTemplateJar(getBytesFromFile(jarFile));
		}	
		
		return metaData;
	}


	@Override
	public Collection<String> getVhimVersions() {

		// Distinct, non-empty versions in map iteration order; the list contains check drops
		// duplicates.
		Collection<String> vhimVersions = new ArrayList<String>();
		for ( Map.Entry<String, Properties> entry : templateMetaDataMap.entrySet())
		{
			Properties props = entry.getValue();
			String vhimVersion = props.getProperty("vhimVersion");
			if (null != vhimVersion && 0 < vhimVersion.length())
			{
				if (!vhimVersions.contains(vhimVersion))
				{
					vhimVersions.add(vhimVersion);
				}
			}
		}
		return vhimVersions;
	}


	@Override
	public void initialize() {
		// Nothing to start; all data comes from setTestTemplates.
		return;
	}

	public synchronized void setTestTemplates(Properties aTestProperties) throws IOException {
		
		// Defaults are the working directory and loading no test-only templates. A path that does
		// not exist is silently ignored.
		String path = aTestProperties.getProperty("path", ".");
		boolean loadTestTemplates = Boolean.parseBoolean( aTestProperties.getProperty("loadTestTemplates", "false") );
		File dir = new File(path);
		if (!dir.exists()) {
			return;
		}
		// A single file is loaded whatever its extension; a directory is scanned only at its top
		// level, for *.meta files.
		if (dir.isFile()) {
			//load a single template metadata to the map.
			loadTemplateMetaDataIntoMap(dir, loadTestTemplates);
		} else {
			File[] files = dir.listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File pathname) {
					return (pathname.isFile() && (pathname.getName().endsWith(".meta")));
					
				}
			});
			for ( int i = 0 ; i < files.length; i ++ ) {
					loadTemplateMetaDataIntoMap(files[ i ], loadTestTemplates);
			}
		}
	}
	
	private void loadTemplateMetaDataIntoMap(File aTemplatePropFile, boolean aLoadTestTemplates) throws IOException
	{
		FileInputStream propInputStream = null;
		try {
			propInputStream = new FileInputStream(aTemplatePropFile);
			Properties templateProps = new Properties();
			templateProps.load(propInputStream);
			propInputStream.close();
			//determine if we need to load this template.
			boolean testonly = Boolean.parseBoolean( templateProps.getProperty("testOnly", "false") );
			// testOnly templates are loaded only when the flag allows it. A later file with the
			// same id replaces the earlier one, and directory listing order is not specified.
			if ( aLoadTestTemplates || (!testonly) ) {
				templateMetaDataMap.put( templateProps.getProperty("id") , templateProps );
			}
		} finally {
			if (propInputStream != null) propInputStream.close();
		}
	}


	public boolean isAlive() {
		// Always reports the simulator as available.
		return true;
	}


}
