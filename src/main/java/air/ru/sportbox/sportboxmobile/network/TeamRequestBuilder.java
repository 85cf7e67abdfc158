/*
 * Builds requests whose path is the base URL plus "team", with an optional team_id parameter.
 */
package air.ru.sportbox.sportboxmobile.network;

public class TeamRequestBuilder extends RequestBuilder {
    public TeamRequestBuilder(String url) {
        super(url + "team");
    }

    public TeamRequestBuilder withTeamId(String teamId) {
        add(Request.TEAM_ID_VALUE, teamId);
        return  this;
    }
}
