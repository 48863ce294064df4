/*
 * Models a script job as an id plus an ordered list of units, and converts it to and from a nested
 * map of strings, numbers, lists and maps. toMap writes a version number, the id as text and one
 * map per unit, and the map constructor reads that shape back. duplicate is built on this round
 * trip, so the two sides must stay in step. duplicateWithNewIds then replaces the job id and every
 * unit id. registerConverters gives XStream short aliases for the fields and types of this
 * package's classes and of two export classes.
 */
package t3.dataman.gui.tasks.intellishell.model;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.export.ExportContainer;
import t3.utils.export.ExportOptions;

public class ScriptJob
{
    /**
     * Written under "version" by toMap; the map constructor reads a value above 1 as a string id,
     * and ScriptJobUnit.fromMap applies the same test to each unit.
     */
    private static final int FORMAT_VERSION = 2;

    UUID QC;

    private List<ScriptJobUnit> QD = new ArrayList<>();

    public ScriptJob(UUID jobId)
    {
        this.QC = jobId;
    }

    /**
     * Requires an "intelliShellScriptJobUnits" list in data; a map with no "jobId" entry gets a
     * new random id.
     */
    public ScriptJob(Map<String, Object> data)
    {
        this.QD = new ArrayList<>();
        // Version 1 stored the job id as a UUID object, later versions as a string
        if ( data.containsKey( "jobId" ) && (int) data.get( "version" ) > 1 )
            this.QC = UUID.fromString( (String) data.get( "jobId" ) );
        else if ( data.containsKey( "jobId" ) && (int) data.get( "version" ) == 1 )
            this.QC = (UUID) data.get( "jobId" );
        else
            this.QC = UUID.randomUUID();

        // Each entry is passed to ScriptJobUnit.fromMap in list order, so unit order survives a
        // round trip through toMap.
        for ( final Map<String, Object> unitData : (List<Map<String, Object>>) data.get( "intelliShellScriptJobUnits" ) )
            this.QD.add( ScriptJobUnit.fromMap( unitData ) );
    }

    public UUID getJobId()
    {
        return this.QC;
    }

    public void setUnits( List<ScriptJobUnit> units )
    {
        // Stores the given list itself, so later changes to that list show up in this job and in
        // toMap.
        this.QD = units;
    }

    public List<ScriptJobUnit> getUnits()
    {
        // Returns the live list, so changes made through it alter this job.
        return this.QD;
    }

    public Map<String, Object> toMap()
    {
        final Map<String, Object> answer = new HashMap<>();
        answer.put( "version", FORMAT_VERSION );
        // Stored as text because the map constructor parses it with UUID.fromString when the
        // version is above 1.
        answer.put( "jobId", QC.toString() );
        // Example: a job with two units produces version 2, the id's text form and a list of two
        // unit maps.
        answer.put( "intelliShellScriptJobUnits", this.QD.stream().map( ScriptJobUnit::toMap ).collect( Collectors.toList() ) );
        return answer;
    }

    public ScriptJob duplicate()
    {
        // Copies by writing this job to a map and reading it back, so the copy keeps the same job
        // and unit ids, has new unit objects and carries over no unit listeners.
        return new ScriptJob( toMap() );
    }

    public ScriptJob duplicateWithNewIds()
    {
        final ScriptJob answer = duplicate();
        // Ids are replaced only on the copy, so the original keeps its own ids.
        answer.regenerateIds();
        return answer;
    }

    public void regenerateIds()
    {
        // Each unit also gets a new random id; scripts, sources, targets and unit numbers stay as
        // they are.
        this.QC = UUID.randomUUID();
        for ( final ScriptJobUnit unit : this.QD )
            unit.regenerateId();
    }

    // Registers the field and type aliases used when reading and writing jobs with XStream
    public static void registerConverters( final XStream xStream )
    {
        try
        {
            // getDeclaredField throws NoSuchFieldException if a field is renamed; each call makes
            // XStream use the short name for that field of that class.
            xStream.aliasField( "IZ", ScriptJob.class, ScriptJob.class.getDeclaredField( "QC" ).getName() );
            xStream.aliasField( "Ja", ScriptJob.class, ScriptJob.class.getDeclaredField( "QD" ).getName() );

            xStream.aliasField( "Jb", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField( "QE" ).getName() );
            xStream.aliasField( "fJ", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField( "AU" ).getName() );
            xStream.aliasField( "Jc", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField( "QF" ).getName() );
            xStream.aliasField( "Jd", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField( "QG" ).getName() );
            xStream.aliasField( "Je", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField( "QH" ).getName() );
            xStream.aliasField( "IA", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField( "Qi" ).getName() );
            xStream.aliasField( "Jf", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField( "QI" ).getName() );
            xStream.aliasField( "Jg", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField( "QJ" ).getName() );
            xStream.aliasField( "Jh", ScriptJobUnit.class, ScriptJobUnit.class.getDeclaredField( "QK" ).getName() );

            // The same short name as the ScriptJobUnit field is allowed here because field aliases
            // are set per class.
            xStream.aliasField( "IA", SourceDescriptor.class, SourceDescriptor.class.getDeclaredField( "Qi" ).getName() );

            xStream.aliasField( "Ji", UnitRow.class, UnitRow.class.getDeclaredField( "QL" ).getName() );
            xStream.aliasField( "Gb", UnitRow.class, UnitRow.class.getDeclaredField( "Nt" ).getName() );
            xStream.aliasField( "Jj", UnitRow.class, UnitRow.class.getDeclaredField( "QM" ).getName() );

            xStream.aliasField( "Jk", ScriptTarget.class, ScriptTarget.class.getDeclaredField( "QN" ).getName() );
            xStream.aliasField( "Jl", ScriptTarget.class, ScriptTarget.class.getDeclaredField( "QO" ).getName() );

            xStream.aliasField( "Jm", InvalidPathState.class, InvalidPathState.class.getDeclaredField( "QP" ).getName() );
            xStream.aliasField( "Jn", InvalidPathState.class, InvalidPathState.class.getDeclaredField( "QQ" ).getName() );

            xStream.aliasField( "bsa", ExportOptions.class, ExportOptions.class.getDeclaredField( "bFK" ).getName() );
            xStream.aliasField( "boa", ExportOptions.class, ExportOptions.class.getDeclaredField( "bBF" ).getName() );

            // Type aliases make XStream write and read these classes under the given stored names
            // instead of their current class names.
            xStream.aliasType( "t3.dataman.gui.h.a.b.a", ScriptJob.class );
            xStream.aliasType( "t3.dataman.gui.h.a.b.b", ScriptJobUnit.class );
            xStream.aliasType( "t3.dataman.gui.h.a.b.d", UnitRow.class );
            xStream.aliasType( "t3.dataman.gui.h.a.b.e", ScriptTarget.class );
            xStream.aliasType( "t3.dataman.gui.h.a.b.f", InvalidPathState.class );

            xStream.aliasType( "t3.utils.export.u", ExportContainer.class );
            xStream.aliasType( "t3.utils.export.w", ExportOptions.class );

        }
        catch ( final NoSuchFieldException e )
        {
            // A missing field is only logged; aliases registered before it stay in place and all
            // later ones in the block are skipped.
            Logger.error( e, "Field not found" );
        }
    }
}
