/*
 * Serializable reply that pairs a BStatus with a list of OldUser records. The setter stores the
 * caller's list reference and the getter returns that same list, so both sides share one list.
 */
package org.welsalor.base.http.result;

import java.io.Serializable;
import java.util.List;

import org.welsalor.base.http.core.BStatus;

public class UserListHttpResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    public BStatus bstatus;
    public List<OldUser> users;
	public BStatus getBstatus() {
		return bstatus;
	}
	public List<OldUser> getUsers() {
		return users;
	}
	public void setBstatus(BStatus bstatus) {
		this.bstatus = bstatus;
	}
	public void setUsers(List<OldUser> users) {
		this.users = users;
	}
    
    
}
