/*
 * Presents a source definition as display names and reads each value from the source on every
 * call. Full names join connection, database and collection with " > ", and the collection is
 * added only when the database name is not blank.
 */
package t3.dataman.gui.tasks.intellishell.model;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import t3.utils.StyleUtils;
import t3.utils.export.DescriptiveSource;
import t3.utils.export.source.SourceDefinition;

public class SourceDescriptor implements DescriptiveSource
{
    private final SourceDefinition Qi;

    public SourceDescriptor( final SourceDefinition source )
    {
        this.Qi = source;
    }

    @Override
    public String getFullName()
    {
        // Example: connection "Local", database "shop" and collection "orders" give "Local > shop
        // > orders"; a blank database gives just "Local", even when a collection is set.
        final StringBuilder sb = new StringBuilder( getConnectionName() );
        if ( StringUtils.isNotBlank( getDatabaseName() ) )
        {
            sb.append( " > " ).append( getDatabaseName() );
            if ( StringUtils.isNotBlank( getCollectionName() ) )
            {
                sb.append( " > " ).append( getCollectionName() );
            }
        }
        return sb.toString();
    }

    @Override
    public StyledString getStyledFullName()
    {
        // Follows the same joining rules as getFullName; the connection name stays plain, while
        // database and collection are styled by StyleUtils.styledName with their detail text.
        final StyledString sb = new StyledString( getConnectionName() );

        if ( StringUtils.isNotBlank( getDatabaseName() ) )
        {
            sb.append( " > " ).append( StyleUtils.styledName( getDatabaseName(), getDatabaseDetail() ) );
            if ( StringUtils.isNotBlank( getCollectionName() ) )
            {
                sb.append( " > " ).append( StyleUtils.styledName( getCollectionName(), getCollectionDetail() ) );
            }
        }
        return sb;
    }

    @Override
    public String getDatabaseName()
    {
        return this.Qi.getDatabase();
    }

    @Override
    public String getCollectionName()
    {
        return this.Qi.getCollection();
    }

    @Override
    public String getDatabaseDetail()
    {
        return this.Qi.getDatabaseDetail();
    }

    @Override
    public String getCollectionDetail()
    {
        return this.Qi.getCollectionDetail();
    }

    @Override
    public String getConnectionName()
    {
        return this.Qi.getConnectionName();
    }

}
