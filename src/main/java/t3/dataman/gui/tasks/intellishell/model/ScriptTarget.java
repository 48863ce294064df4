/*
 * Wraps an export container as a script target and tracks whether its path is valid. toMap stores
 * the container, plus the invalid path text only when the path is marked invalid, and fromMap
 * restores that state. A valid target therefore round-trips without an invalidPath entry. Equality
 * and hash depend only on the container.
 */
package t3.dataman.gui.tasks.intellishell.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import t3.utils.export.ExportContainer;

public class ScriptTarget
{
    /**
     * Starts valid with no path; the field is final, so only its contents change.
     */
    private final InvalidPathState QN = InvalidPathState.createDefault();

    private ExportContainer QO;

    public ScriptTarget( final ExportContainer container )
    {
        this.QO = container;
    }

    public ExportContainer getContainer()
    {
        return this.QO;
    }

    public String getContainerType()
    {
        return this.QO.getType();
    }

    public Map<String, Object> toMap()
    {
        final Map<String, Object> answer = new HashMap<>();
        answer.put( "container", this.QO.toMap() );
        if ( !isPathValid() )
        {
            // Example: after setPathValid(false) with no path set, this entry holds an empty
            // string.
            answer.put( "invalidPath", getInvalidPath() );
        }

        return answer;
    }

    public static ScriptTarget fromMap( final Map<String, Object> data )
    {
        final ScriptTarget target = new ScriptTarget( ExportContainer.fromMap( (Map<String, Object>) data.get( "container" ) ) );
        // Any non-null entry, even an empty one, marks the target invalid.
        if ( null != data.get( "invalidPath" ) )
        {
            target.setInvalidPath( (String) data.get( "invalidPath" ) );
            target.setPathValid( false );
        }
        return target;
    }

    @Override
    public boolean equals( final Object o )
    {
        if ( this == o )
            return true;
        if ( o == null || getClass() != o.getClass() )
            return false;
        final ScriptTarget that = (ScriptTarget) o;
        // Path validity is ignored, so two targets with the same container are equal whatever
        // their path state.
        return Objects.equals( this.QO, that.QO );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( this.QO );
    }

    public String describe()
    {
        return this.QO.toString();
    }

    public void setPathValid( final boolean isValid )
    {
        this.QN.setValid( isValid );
    }

    public void setInvalidPath( final String invalidPath )
    {
        this.QN.setInvalidPath( invalidPath );
    }

    public boolean isPathValid()
    {
        return this.QN.isValid();
    }

    public String getInvalidPath()
    {
        return this.QN.getInvalidPath();
    }
}
