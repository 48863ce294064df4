/*
 * Holds one unit of a script job: its id, its script text, a source definition together with that
 * source's connection id and a descriptor built from it, a target, a unit number and listeners for
 * exported paths. Setting the source refreshes the connection id and the descriptor. Setting the
 * target overwrites the stored target path with the target's description. toMap and fromMap
 * convert a unit to and from a versioned map, and describe builds a multi-line summary by looking
 * up the source connection.
 */
package t3.dataman.gui.tasks.intellishell.model;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.source.SourceDefinition;
import t3.utils.export.source.SourceFactory;
import t3.utils.export.source.SourceType;
import t3.utils.files.paths.PathUtils;

public class ScriptJobUnit
{
    UUID QE;
    UUID AU;
    String QF;
    String QG;
    SourceDescriptor QH;
    SourceDefinition Qi;
    ScriptTarget QI;
    /**
     * Called with the path text by notifyListeners; toMap does not write them and fromMap starts
     * with none.
     */
    private List<Consumer<String>> QJ = new ArrayList<>();
    /**
     * Boxed, so it stays null when the unit is built through create.
     */
    private Integer QK;

    /**
     * Used by fromMap; a null source throws NullPointerException because its connection id is read
     * at once.
     */
    private ScriptJobUnit( final UUID unitId, final String script, final String targetFilePath, final SourceDefinition source, final Integer unitNumber,
            final ScriptTarget target )
    {
        this.QE = unitId;
        this.AU = source.getConnectionId();
        this.QF = script;
        this.QG = targetFilePath;
        this.Qi = source;
        this.QK = unitNumber;
        this.QI = target;
        setDescription( new SourceDescriptor( source ) );
    }

    /**
     * Leaves the script, target path, target and unit number null until the setters assign them.
     */
    private ScriptJobUnit( final UUID unitId, final SourceDefinition source )
    {
        this.QE = unitId;
        this.AU = source.getConnectionId();
        this.Qi = source;
        setDescription( new SourceDescriptor( source ) );
    }

    public static ScriptJobUnit create( final UUID id, final SourceDefinition source )
    {
        // A null id is replaced by a random one.
        return new ScriptJobUnit( null != id ? id : UUID.randomUUID(), source );
    }

    public UUID getUnitId()
    {
        return this.QE;
    }

    public void setDescription( final SourceDescriptor description )
    {
        this.QH = description;
    }

    public Integer getUnitNumber()
    {
        return this.QK;
    }

    public void setUnitNumber( final Integer unitNumber )
    {
        this.QK = unitNumber;
    }

    public SourceDescriptor getDescription()
    {
        return this.QH;
    }

    public UUID getSourceId()
    {
        return this.AU;
    }

    public void setSourceId( final UUID sourceId )
    {
        this.AU = sourceId;
    }

    public String getScript()
    {
        return this.QF;
    }

    public void setScript( final String script )
    {
        this.QF = script;
    }

    public SourceDefinition getSource()
    {
        return this.Qi;
    }

    public String getTargetFilePath()
    {
        return this.QG;
    }

    public void setTargetFilePath( final String outputFilePath )
    {
        this.QG = outputFilePath;
    }

    public void setSource( final SourceDefinition source )
    {
        this.Qi = source;
        // The connection id and the descriptor are derived again so they match the new source.
        this.AU = source.getConnectionId();
        setDescription( new SourceDescriptor( source ) );
    }

    public boolean hasSource()
    {
        // False for a null source or for one whose isValid returns false.
        return null != this.Qi && this.Qi.isValid();
    }

    public ScriptTarget getTarget()
    {
        return this.QI;
    }

    public void setTarget( final ScriptTarget target )
    {
        this.QI = target;
        // The target path is overwritten with the target's description; a null target throws
        // NullPointerException here.
        this.QG = target.describe();
    }

    public String describe()
    {
        // The connection is looked up by source id, and a placeholder is shown if it is not found;
        // with no target the text ends in "Target File path: " followed by nothing.
        final ConnectionInfo connectionInfo = ConnectionManager.getInstance().getConnection( getSourceId() );
        final StringBuilder sb = new StringBuilder();
        sb.append( "IntelliShell Script\n\n" ).append( "Source connection (MongoDB):\n\t" )
                .append( connectionInfo != null ? connectionInfo.getDisplayName() : "<Connection not found>" );
        sb.append( "\nTarget File path: " ).append( null != getTarget() ? getTarget().describe() : "" );
        return sb.toString();
    }

    public String getFileExtension()
    {
        return ".txt";
    }

    public void regenerateId()
    {
        this.QE = UUID.randomUUID();
    }

    public void addListener( final Consumer listener )
    {
        // Raw Consumer; notifyListeners calls it with a String.
        this.QJ.add( listener );
    }

    public Path exportTo( final Path fileDir )
    {
        final Path filePath = PathUtils.resolveFilePath( fileDir );

        // Listeners receive the resolved path before the caller does.
        notifyListeners( filePath );

        return filePath;
    }

    public void notifyListeners( final Path filePath )
    {
        // Listeners run in the order they were added, each given the path's string form.
        this.QJ.forEach( consumer -> consumer.accept( filePath.toString() ) );
    }

    public Map<String, Object> toMap()
    {
        final Map<String, Object> answer = new HashMap<>();
        // Version 2 makes fromMap read unitId as a string and source as a map that carries a
        // "type" entry.
        answer.put( "version", 2 );
        answer.put( "unitId", this.QE.toString() );
        answer.put( "script", this.QF );
        answer.put( "targetFilePath", this.QG );
        // Source and target must both be set, since toMap is called on each.
        answer.put( "source", this.Qi.toMap() );
        answer.put( "unitNumber", this.QK );
        answer.put( "intelliShellScriptTarget", this.QI.toMap() );
        return answer;
    }

    public static ScriptJobUnit fromMap( final Map<String, Object> data )
    {
        // Version 1 stored the id and the source as objects, later versions as a string and a map
        UUID unitId;
        // A missing or version-1 map takes the older path, where the id and the source are cast
        // directly from stored objects.
        if ( null != data.get( "version" ) && (int) data.get( "version" ) > 1 )
            unitId = UUID.fromString( (String) data.get( "unitId" ) );
        else
            unitId = (UUID) data.get( "unitId" );

        final String script = (String) data.get( "script" );
        final String targetFilePath = (String) data.get( "targetFilePath" );
        SourceDefinition source;
        // The source map's "type" entry is converted to a SourceType constant and passed with the
        // same map to SourceFactory.create.
        if ( null != data.get( "version" ) && (int) data.get( "version" ) > 1 )
            source = SourceFactory.create( SourceType.valueOf( (String) ((Map<String, Object>) data.get( "source" )).get( "type" ) ),
                    (Map<String, Object>) data.get( "source" ) );
        else
            source = (SourceDefinition) data.get( "source" );

        // A missing unitNumber stays null.
        final Integer unitNumber = (Integer) data.get( "unitNumber" );
        // Requires an "intelliShellScriptTarget" map; the stored targetFilePath is kept as read
        // and is not rebuilt from the target.
        final ScriptTarget target = ScriptTarget.fromMap( (Map<String, Object>) data.get( "intelliShellScriptTarget" ) );
        return new ScriptJobUnit( unitId, script, targetFilePath, source, unitNumber, target );
    }

}
