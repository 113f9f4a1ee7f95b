/*
 * Gson-mapped user record with a numeric id, fbuid, googleuid and username.
 */
package eu.ralnerel.ultimateclashroyaledecks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable{
    @SerializedName("id")
    public int id;

    @SerializedName("fbuid")
    public String fbuid;

    @SerializedName("googleuid")
    public String googleuid;

    @SerializedName("username")
    public String username;

    public User(){

    }

    public User(int id){
        this.id = id;
    }

    /**
     * Builds a user from a Google id alone, leaving id at 0 and fbuid null.
     */
    public User(String googleId){
        this.fbuid = null;
        this.googleuid = googleId;
    }

    @Override
    public String toString() {
        return "User [id=" + id + ", fbuid=" + fbuid + ", googleuid=" + googleuid + ", username=" + username + "]";
    }
}
