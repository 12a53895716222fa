/*
 * Keeps two maps keyed by template id in step: an access-ordered map of meta data, whose iteration
 * order drives eviction, and an insertion-ordered map of schema helpers, which is trimmed only by
 * keys taken from the meta data map. Loading builds the schema helper from the template's jar
 * bytes before touching either map, so a failure while building it leaves the cache as it was. The
 * methods that read or change the maps are synchronized on the instance, because even a get on the
 * access-ordered map reorders it.
 */
package gov.va.med.cds.template;

import gov.va.med.cds.clinicaldata.TemplateMetaDataInterface;
import gov.va.med.cds.xml.schema.SchemaHelper;
import gov.va.med.cds.xml.schema.SchemaHelperInterface;

import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.serial.SerialBlob;

/**
 * In-memory template cache: the metadata and a schema helper per template id, holding at most
 * the threshold number of templates; past it the least recently used template is dropped.
 */
public class TemplateCache implements TemplateCacheInterface
{
	private int templateCacheThreshold;
	/**
	 * The third constructor argument true makes get and put move a key to the end, so the first
	 * key in iteration is the least recently used template.
	 */
	private final Map<String, TemplateMetaDataInterface> metaDatas = new LinkedHashMap<String, TemplateMetaDataInterface>(16, 0.75f, true);
	/**
	 * Insertion-ordered; it holds the same keys as metaDatas because loadSchemaIntoCache,
	 * trimToThreshold and clear change both maps together.
	 */
	private final Map<String, SchemaHelperInterface> schemaHelpers = new LinkedHashMap<String, SchemaHelperInterface>();

	/**
	 * @param aTemplateCacheThreshold the most templates the cache holds
	 */
	public TemplateCache(int aTemplateCacheThreshold)
	{
		this.templateCacheThreshold = aTemplateCacheThreshold;
	}

	@Override
	public synchronized void loadSchemaIntoCache(TemplateMetaDataInterface aTemplateMetaData) throws IOException
	{
		SchemaHelperInterface schemaHelper;
		try
		{
			// SerialBlob wraps the jar bytes as a Blob for the SchemaHelper constructor; its
			// SQLException is rethrown as the IOException the interface declares.
			schemaHelper = new SchemaHelper(new SerialBlob(aTemplateMetaData.getTemplateJar()), aTemplateMetaData.getTemplateId());
		}
		catch (SQLException e)
		{
			throw new IOException(e.getMessage(), e);
		}
		// Reloading a cached id replaces both entries and makes it the most recently used
		// template.
		metaDatas.put(aTemplateMetaData.getTemplateId(), aTemplateMetaData);
		schemaHelpers.put(aTemplateMetaData.getTemplateId(), schemaHelper);
		trimToThreshold();
	}

	/**
	 * Example: threshold 2, load A, load B, getSchemaHelper("A"), load C gives the order B, A, C,
	 * so B is dropped; with threshold 0 each load leaves the cache empty.
	 */
	private void trimToThreshold()
	{
		while (metaDatas.size() > templateCacheThreshold)
		{
			String eldest = metaDatas.keySet().iterator().next();
			metaDatas.remove(eldest);
			schemaHelpers.remove(eldest);
		}
	}

	@Override
	public synchronized TemplateMetaDataInterface getTemplateMetaData(String aTemplateId)
	{
		return metaDatas.get(aTemplateId);
	}

	@Override
	public synchronized SchemaHelperInterface getSchemaHelper(String aTemplateId)
	{
		// schemaHelpers is not access-ordered, so without this get a template used only through
		// its helper would still be evicted first.
		metaDatas.get(aTemplateId); // marks the template as recently used
		return schemaHelpers.get(aTemplateId);
	}

	@Override
	public synchronized boolean isEmpty()
	{
		return metaDatas.isEmpty();
	}

	@Override
	public synchronized void clear()
	{
		metaDatas.clear();
		schemaHelpers.clear();
	}

	@Override
	public synchronized void reSize(int aNewSize)
	{
		this.templateCacheThreshold = aNewSize;
		// Shrinking drops the least recently used templates at once; growing keeps every cached
		// template.
		trimToThreshold();
	}

	@Override
	public synchronized int getNumberOfTemplatesLoadedIntoTemplateCache()
	{
		return metaDatas.size();
	}

	@Override
	public int getTemplateCacheThreshold()
	{
		return templateCacheThreshold;
	}

	@Override
	public synchronized Set<String> getTemplateCacheTemplateIds()
	{
		// A copy, so callers iterate outside the lock; its order runs from least to most recently
		// used.
		return new LinkedHashSet<String>(metaDatas.keySet());
	}
}
