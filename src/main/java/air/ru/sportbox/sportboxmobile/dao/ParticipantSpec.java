/*
 * Immutable holder for one participant's team id, name and Total, all set once in the constructor
 * and exposed only through getters.
 */
package air.ru.sportbox.sportboxmobile.dao;

public class ParticipantSpec {
    private String mTeamId;
    private String mName;
    private Total mTotal;
    
    public ParticipantSpec(String id, String name, Total total) {
        mTeamId = id;
        mName = name;
        mTotal = total;
    }

    public String getTeamId() {
        return mTeamId;
    }

    public String getName() {
        return mName;
    }

    public Total getTotal() {
        return mTotal;
    }
    
    
    
}
