/*
 * Mutable bean holding one user record for HTTP results. Each of its nine fields has a plain
 * getter and setter with no checks or conversion, so callers fill it field by field and read the
 * values back unchanged.
 */
package org.welsalor.base.http.result;

public class OldUser
{
    private long appId;
    private String appName;
    private int grade;
    private long id;
    /**
     * Both dates are kept as the raw strings that were set; nothing here parses them or checks
     * their format.
     */
    private String lastLoginDate;
    private String name;
    private String payAccount;
    /**
     * Stored as a plain int, with no range check on what is set.
     */
    private int payAmount;
    private String registerDate;
	public long getAppId() {
		return appId;
	}
	public String getAppName() {
		return appName;
	}
	public int getGrade() {
		return grade;
	}
	public long getId() {
		return id;
	}
	public String getLastLoginDate() {
		return lastLoginDate;
	}
	public String getName() {
		return name;
	}
	public String getPayAccount() {
		return payAccount;
	}
	public int getPayAmount() {
		return payAmount;
	}
	public String getRegisterDate() {
		return registerDate;
	}
	public void setAppId(long appId) {
		this.appId = appId;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}
	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}
	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}
    
}
