/*
 * Builds requests whose path is the base URL plus "tournament", with optional rubric_id and
 * tournament_id parameters.
 */
package air.ru.sportbox.sportboxmobile.network;

public class TournamentRequestBuilder extends RequestBuilder {
    public TournamentRequestBuilder(String url) {
        super(url + "tournament");
    }

    /**
     * The ids are passed as ints and sent as their decimal text.
     */
    public TournamentRequestBuilder withRubricId(int rubricId) {
        add(Request.RUBRIC_ID_VALUE, rubricId);
        return  this;
    }

    public TournamentRequestBuilder withTournamentId(int tournamentId) {
        add(Request.TOURNAMENT_ID_VALUE, tournamentId);
        return  this;
    }
}
