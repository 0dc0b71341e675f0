/*
 * Replaces a login's extra authorization data in three steps: its attribute/value/realm triples,
 * its links to attribute sets, and its realm mode and group. Each step deletes the login's old
 * rows in a table named with the module id suffix and inserts rows rebuilt from request
 * parameters. Attribute names, values and realms arrive as comma-separated lists whose items are
 * hex-encoded, four hex digits per character, and fromHexString turns each back into text before
 * it is written.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import ru.seltevo.common.Utils;

/**
 * Изменение дополнительных атрибутов авторизации
 */
public class ActionUpdateRadiusInfo
    extends ActionBase
{
    public void doAction()
        throws SQLException, BGException
    {
        int mid = this.getIntParameter( "mid", -1 );
        int lid = this.getIntParameter( "lid", -1 );

        String attribute = this.getParameter( "atribut" );
        String value = this.getParameter( "value" );
        String realm = this.getParameter( "realm" );

        int rpMode = this.getIntParameter( "rp_mode", -1 );
        String realmGroup = this.getParameter( "realm_group" );

        // Nothing is written unless every required parameter is present. The steps run in this
        // order on the same connection, each replacing the previous state for this login.
        if( mid != -1 && lid > 0 && attribute != null && value != null && rpMode >= 0 && realmGroup != null )
        {
            this.updateAttributes( lid, attribute, value, realm );
            this.updateAttributeSet( lid );
            this.updateRealmOptions( lid, rpMode, realmGroup );
        }
    }

    protected final void updateAttributes( int lid, String attribute, String value, String realm )
        throws SQLException
    {
        Vector<String> atrValues = this.parseString( attribute, "," );
        Vector<String> namValues = this.parseString( value, "," );
        Vector<String> realmValues = this.parseString( realm, "," );

        // 1. Удаляем все старые атрибуты
        String query = new StringBuilder( "DELETE FROM radius_pair_" ).append( this.mid ).append( " WHERE id=?" ).toString();
        PreparedStatement ps = this.con.prepareStatement( query );

        ps.setInt( 1, lid );
        ps.executeUpdate();
        ps.close();

        // 2. Добавляем новые значения
        query = new StringBuilder( "INSERT INTO radius_pair_" ).append( this.mid ).append( " ( id, pair_name, pair_value, pair_realm ) " ).append( "VALUES ( ?, ?, ?, ? )" ).toString();
        ps = this.con.prepareStatement( query );

        // The id stays bound for the whole loop; only parameters 2 to 4 change per row, and each
        // executeUpdate reuses them.
        ps.setInt( 1, lid );

        // The count of values drives the loop. A realm list shorter than the values gives an empty
        // realm for the missing positions, and fromHexString turns an empty string into an empty
        // string.
        for( int i = 0; i < namValues.size(); i++ )
        {
            String n_value = namValues.size() > i ? namValues.elementAt( i ).trim() : "";
            String r_value = realmValues.size() > i ? realmValues.elementAt( i ).trim() : "";

            ps.setString( 2, fromHexString( atrValues.elementAt( i ).trim() ) );
            ps.setString( 3, fromHexString( n_value ) );
            ps.setString( 4, fromHexString( r_value ) );

            ps.executeUpdate();
        }

        ps.close();
    }

    protected final void updateAttributeSet( int lid )
        throws SQLException
    {
        // setIds and setRealms are parallel lists: item i of each forms one inserted row.
        final List<String> setIds = Utils.stringToList( this.getParameter( "setIds" ) );
        final List<String> setRealms = Utils.stringToList( this.getParameter( "setRealms" ) );

        // устанавливаем привязку к набору атрибутов
        PreparedStatement ps = this.con.prepareStatement( new StringBuilder( "DELETE FROM radius_pair_set_" ).append( this.mid ).append( " WHERE id=?" ).toString() );

        ps.setInt( 1, lid );
        ps.executeUpdate();
        ps.close();

        ps = this.con.prepareStatement( new StringBuilder( "INSERT INTO radius_pair_set_" ).append( this.mid ).append( " (id, set_id, realm) VALUES (?, ?, ?)" ).toString() );
        ps.setInt( 1, lid );

        for( int i = 0; i < setIds.size(); i++ )
        {
            // Set ids are parsed as integers, while the realm is hex-decoded like the attribute
            // data.
            ps.setInt( 2, Utils.parseInt( setIds.get( i ) ) );
            ps.setString( 3, fromHexString( setRealms.get( i ) ) );
            ps.executeUpdate();
        }

        ps.close();
    }

    protected final void updateRealmOptions( int lid, int rpMode, String realmGroup )
        throws SQLException
    {
        // Unlike the other two steps this is an update in place of the login's own row, not a
        // delete and insert.
        String query = new StringBuilder( "UPDATE user_login_" ).append( this.mid ).append( " SET rp_mode=?, realm_group=? WHERE id=?" ).toString();
        PreparedStatement ps = this.con.prepareStatement( query );

        ps.setInt( 1, rpMode );
        ps.setString( 2, realmGroup );
        ps.setInt( 3, lid );

        ps.executeUpdate();
        ps.close();
    }

    /**
     * Декодировать строку из шестнадцатеричного вида (4 hex-цифры на символ)
     */
    protected final String fromHexString( String value )
    {
        StringBuilder buf = new StringBuilder();

        // Each group of four hex digits becomes one UTF-16 char. For example "00410042" gives 0x41
        // and 0x42, that is "AB". The length must be a multiple of four, or substring throws
        // StringIndexOutOfBoundsException.
        for( int i = 0; i < value.length(); i += 4 )
        {
            String st = value.substring( i, i + 4 );
            int f = Integer.parseInt( st, 16 );

            buf.append( (char)f );
        }

        return buf.toString();
    }
}
