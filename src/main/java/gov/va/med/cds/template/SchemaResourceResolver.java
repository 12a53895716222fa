package gov.va.med.cds.template;

import gov.va.med.cds.exceptionframework.ExceptionHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.InputSource;

/*
 * SchemaResourceResolver implements org.w3c.dom.ls.LSResourceResolver to resolve and create
 *  blob streams from a valid template schema zip file.
 */
public class SchemaResourceResolver implements LSResourceResolver
{
  /**
   * One static buffer is shared by every instance and every thread, so each read and copy from it
   * is done while holding its lock. Reads come in chunks of at most 100000 bytes.
   */
  final static int BUFF_SIZE = 100000;
  final static byte[] buffer = new byte[BUFF_SIZE];
  Hashtable<String, JarEntry> jarEntries = null;
  Hashtable<String, byte[]> jarEntryStreams = null;
  byte[] schema = null;
  
  public byte[] getSchema()
  {
    return schema;
  }

  /**
   *  SchemaResourceResolver creates blob streams from a valid template schema zip file, and then
   *  reads the schemas from it.
   *  
   * @param aJar
   */
  
  public SchemaResourceResolver (Blob aJar) throws Exception
  {
    
    JarInputStream jarInputStream = null;
    InputStream inputStream = null;

    try {
      inputStream = aJar.getBinaryStream();
      /* Load all of the Schemas from the jar */
      jarInputStream = new JarInputStream(inputStream);
      // Closing jarInputStream also closes the blob stream it wraps. The separate close covers the
      // case where constructing the JarInputStream threw.
      resolveSchemas(jarInputStream); 
    } finally {
      if (jarInputStream != null) {
        jarInputStream.close();
      }
      if (inputStream != null) {
        inputStream.close();
      }
    }
  }
  
  /*  This constructor reads the schemas from an already opened jar stream.
   * 
   */
  public SchemaResourceResolver (JarInputStream aJarInputStream)
  {
    // The caller keeps ownership of this stream; it is read to the end but not closed here.
    resolveSchemas(aJarInputStream);
  }
  

  /*
   * resolveSchemas reads the .xsd entries of the uploaded zip file.
   * 
   * @param aJarInputStream - templates are accepted only in zip file format
   */
  
  private void  resolveSchemas (JarInputStream aJarInputStream)
  {
    /* Create maps to store the input data for each file inside the JAR */
    jarEntries = new Hashtable<String, JarEntry>();
    // Both maps are recreated on every call, so earlier contents are discarded.
    jarEntryStreams = new Hashtable<String, byte[]>();

    JarEntry jarEntry = null;
    
    String entryName = null;
    byte[] jarEntryByteArray = null;
    ByteArrayOutputStream byteArrayOutputStream = null;
    
    try {
      while((jarEntry = aJarInputStream.getNextJarEntry()) != null)
      {
        entryName = jarEntry.getName();
        // Directory entries are recorded here too, but they contribute no bytes.
        jarEntries.put(entryName, jarEntry);
        /* Do not process directories */
        if (!jarEntry.isDirectory())
          {
            /* Extract the bytes of the file */

            byteArrayOutputStream = new ByteArrayOutputStream();

            int amountRead = 0;

            for (;;) {
              /* The shared static buffer must be synchronized on */
              synchronized (buffer) {
                // On a JarInputStream, -1 marks the end of the current entry, not of the archive,
                // so this loop collects exactly one entry.
                amountRead = aJarInputStream.read(buffer);

                if (amountRead == -1)
                  break;

                byteArrayOutputStream.write(buffer, 0, amountRead);
              }
            }

            jarEntryByteArray = byteArrayOutputStream.toByteArray();

            if (entryName.endsWith(".xsd")){
              // The key is the full path cut at the first ".xsd". For example, "template/Foo.xsd"
              // becomes "template/Foo" and "Common.xsd" becomes "Common". Only .xsd entries become
              // keys.
              entryName = entryName.substring(0, entryName.indexOf(".xsd")); //strip off extension, "Core", "Contact", etc.
              jarEntryStreams.put(entryName, jarEntryByteArray);
              /* WARNING!  This simplistic logic will only work with one non-core template
               * schema!!!
               */
              if (entryName.startsWith("template")) {
                // If several entries start with "template", the last one read wins.
                this.schema = jarEntryByteArray;
              }
            }
          }
      }
    } catch (IOException ioe) {
      // On an I/O failure, the maps keep whatever entries were read before it, and no exception
      // reaches the caller.
      ExceptionHandler.handleException(ioe, null, null, null);
    }
  }

  public Source getSchemaSource()
  {
    // Throws NullPointerException if no .xsd entry name started with "template".
    return new StreamSource(new ByteArrayInputStream(getSchema()));
  }

  public Source[] getSchemaSources()
  {
    // The array has one slot per schema. The order is Basedatatypes, Common, the others, Patient
    // if present, and the template/ entry schema last. Basedatatypes, Common and the entry schema
    // must exist, or a ByteArrayInputStream gets null and throws NullPointerException.
    Source[] schemaSources = new Source[jarEntryStreams.size()];
    
    ByteArrayInputStream byteArrayInputStream = null;
    byte[] jarBytes = null;
    
    int i = 0;

    // Working on a copy keeps jarEntryStreams whole for resolveResource and getSchemaMap.
    Hashtable<String, byte[]> localJarEntryStreams = new Hashtable<String, byte[]>();
    
    Enumeration<String> jarKeys = jarEntryStreams.keys();
    
    while (jarKeys.hasMoreElements())
    {
        String key = jarKeys.nextElement();
        localJarEntryStreams.put(key, jarEntryStreams.get(key));
    }

    byte[] basedatatypes = localJarEntryStreams.remove("Basedatatypes");
    byte[] common = localJarEntryStreams.remove("Common");
    byte[] patient = localJarEntryStreams.remove("Patient");
    
    /* The entry schema is the one under template/; it is added last. */
    byte[] entrySchema = obtainEntrySchema(localJarEntryStreams);
    
    byteArrayInputStream = new ByteArrayInputStream(basedatatypes);
    schemaSources[i++] = new StreamSource(byteArrayInputStream);

    byteArrayInputStream = new ByteArrayInputStream(common);
    schemaSources[i++] = new StreamSource(byteArrayInputStream);
    
    // Hashtable enumeration order is unspecified, so the middle schemas come in no fixed order.
    for(Enumeration<byte[]> jarEnum = localJarEntryStreams.elements();jarEnum.hasMoreElements();){
      jarBytes = jarEnum.nextElement();
      byteArrayInputStream = new ByteArrayInputStream(jarBytes);
      schemaSources[i++] = new StreamSource(byteArrayInputStream);
    }
    
    if (patient != null) {
      byteArrayInputStream = new ByteArrayInputStream(patient);
      schemaSources[i++] = new StreamSource(byteArrayInputStream);
    }
    
    byteArrayInputStream = new ByteArrayInputStream(entrySchema);
    schemaSources[i++] = new StreamSource(byteArrayInputStream);

    return schemaSources;
  }


  /*
   * getSchemaMap maps each schema name to an InputSource of the schema
   * and returns the Map of InputSources.
   */
  
  public Map<String, InputSource> getSchemaMap()
  {
    Map<String, InputSource> schemaMap = new HashMap<String, InputSource>();
    
    InputSource schemaInputSource = null;
    
    String key = null;
    Enumeration<String> jarKeys = jarEntryStreams.keys();

    while (jarKeys.hasMoreElements())
    {
      key = jarKeys.nextElement();
      schemaInputSource = obtainSchemaInputSource(jarEntryStreams.get(key));

      schemaMap.put(key, schemaInputSource);
    }

    return schemaMap;
  }
  

/**
 * obtainSchemaInputSource retrieves the SchemaInputSource from the entry schema.
 */

private InputSource obtainSchemaInputSource(byte[] aEntrySchema)
  {
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(aEntrySchema);
      StreamSource schemaSource = new StreamSource(byteArrayInputStream);

      // A StreamSource built from a bare stream has a null system id and a null reader, so only
      // the byte stream carries data.
      InputSource schemaInputSource = new InputSource(schemaSource.getSystemId());

      schemaInputSource.setByteStream(schemaSource.getInputStream());
      schemaInputSource.setCharacterStream(schemaSource.getReader());
      schemaInputSource.setPublicId(schemaSource.getPublicId());
      return schemaInputSource;

  }
  
  
  /**
   * obtainEntrySchema obtains the entry schema by iterating over the keys and removing
   *  and returning the entry schema.  If there is none, null is returned.
   */
  
  private byte[] obtainEntrySchema(Hashtable<String, byte[]> localJarEntryStreams) {
    Enumeration<String> jarKeys = localJarEntryStreams.keys();
    
    while (jarKeys.hasMoreElements()) {
      String key = jarKeys.nextElement();
      // Uses the "template/" prefix with the slash. If several keys match, whichever the Hashtable
      // enumerates first is taken.
      if (key.startsWith("template/")) {
        return (localJarEntryStreams.remove(key));
      }
    }

    return null;
  }

  
  /*
   * Resolves a schema by its namespace URI from the schemas read from the jar.
   * 
   * @see org.w3c.dom.ls.LSResourceResolver#resolveResource(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
   */
  
  @Override
  public LSInput resolveResource (String type, String namespaceURI, 
    String publicId, String systemId, String baseURI)
  {
    MyLSInput newLSInput = null;
    ByteArrayInputStream byteArrayInputStream = null;
    // The namespace URI must equal a stripped entry name such as "Common". Anything else returns
    // null, which tells the parser to fall back to its default resolution.
    byte[] schemaBytes = jarEntryStreams.get(namespaceURI);

    if (schemaBytes != null) {
      byteArrayInputStream = new ByteArrayInputStream(schemaBytes);
      // The character stream and encoding are left null, so the parser reads the bytes and detects
      // the encoding itself.
      newLSInput = new MyLSInput(publicId, systemId, baseURI, byteArrayInputStream, null);
    }
    return newLSInput;
  }

  /*
   * MyLSInput is an implementation of LSInput 
  */  
  
  class MyLSInput implements LSInput
  {
    protected String publicId = null;
    protected String systemId = null;
    protected 	String baseSystemId = null;
    protected 	InputStream byteStream = null;
    protected 	Reader charStream = null;
    protected 	String data = null;
    protected 	String encoding = null;
    protected 	boolean certifiedText = false;

    public MyLSInput(String aPublicId, String aSystemId, String aBaseSystemId,
        InputStream aByteStream, String aEncoding)
    {
      publicId = aPublicId;
      systemId = aSystemId;
      baseSystemId = aBaseSystemId;
      byteStream = aByteStream;
      encoding = aEncoding;
    }

    @Override
    public String getBaseURI(){ return baseSystemId;}
    public InputStream getByteStream(){return byteStream;}
    public boolean getCertifiedText(){return certifiedText;}
    public Reader getCharacterStream(){return charStream;}
    public String getEncoding(){return encoding;}
    public String getPublicId(){return publicId;}
    public String getStringData(){return data;}
    public String getSystemId(){return systemId;}

    public void setBaseURI(String aBaseURI){baseSystemId = aBaseURI;}
    public void setByteStream(InputStream aByteStream){byteStream = aByteStream;}
    public void setCertifiedText(boolean aCertifiedText){certifiedText = aCertifiedText;}
    public void setCharacterStream(Reader aCharacterStream){charStream = aCharacterStream;}
    public void setEncoding(String aEncoding){encoding = aEncoding;}
    public void setPublicId(String aPublicId){publicId = aPublicId;}
    public void setStringData(String aStringData){data = aStringData;}
    public void setSystemId(String aSystemId){systemId = aSystemId;}

  }
}
