/*
 * Carries game and platform JSON strings plus the deleted game ids for a sync.
 */
package dto;

import java.io.Serializable;

public class DatabaseSyncDTO implements Serializable {
    public String GameJSON;
    public String PlatformJSON;
    public String DeleteGameIDs;
}
