/*
 * Reads one contract pattern by parameter id and answers with a pattern element that carries its
 * id and title, with the stored XML parsed and copied under it when there is any.
 */
package seltevo.billing.server.contract.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.common.XMLUtils;
import seltevo.billing.common.BGException;
import seltevo.billing.server.ActionBase;

/**
 * Contract pattern id: pattern@id,title holding the stored pattern document (its data element).
 */
public class ActionGetPattern
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        try( PreparedStatement ps = con.prepareStatement( "SELECT title, data FROM contract_pattern WHERE id=?" ) )
        {
            int id = getIntParameter( "id", 0 );
            ps.setInt( 1, id );
            ResultSet rs = ps.executeQuery();
            // An id with no row fails the action with a not-found error rather than returning an
            // empty reply.
            if( !rs.next() )
                throw new BGException( "Шаблон не найден." );
            Element pattern = createElement( rootNode, "pattern" );
            pattern.setAttribute( "id", String.valueOf( id ) );
            pattern.setAttribute( "title", rs.getString( 1 ) );
            if( notBlankString( rs.getString( 2 ) ) )
                pattern.appendChild( rootNode.getOwnerDocument().importNode( XMLUtils.parseXML( rs.getString( 2 ) ).getDocumentElement(), true ) );
        }
    }
}
