/*
 * Serializable reply that pairs a BStatus with one OldUser. The fields are public and also have
 * accessors, so both routes read and write the same values.
 */
package org.welsalor.base.http.result;

import java.io.Serializable;

import org.welsalor.base.http.core.BStatus;

public class UserHttpResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    public BStatus bstatus;
    public OldUser user;
	public BStatus getBstatus() {
		return bstatus;
	}
	public OldUser getUser() {
		return user;
	}
	public void setBstatus(BStatus bstatus) {
		this.bstatus = bstatus;
	}
	public void setUser(OldUser user) {
		this.user = user;
	}
    
    
}
