/*
 * Records whether a target path is valid and, when it is not, the rejected path text.
 */
package t3.dataman.gui.tasks.intellishell.model;

import java.util.Optional;

public class InvalidPathState
{
    public Optional<String> QP;
    private volatile boolean QQ;

    public static InvalidPathState createDefault()
    {
        // Starts valid, with no path recorded.
        return new InvalidPathState( true, Optional.empty() );
    }

    public InvalidPathState( Boolean isValid, final Optional<String> invalidPath )
    {
        this.QQ = isValid;
        this.QP = invalidPath;
    }

    public boolean isValid()
    {
        return this.QQ;
    }

    public void setValid( Boolean isValid )
    {
        this.QQ = isValid;
    }

    public void setInvalidPath( String path )
    {
        // A null path clears the stored text, so getInvalidPath then returns an empty string
        // through orElse.
        this.QP = Optional.ofNullable( path );
    }

    public String getInvalidPath()
    {
        return this.QP.orElse( "" );
    }
}
