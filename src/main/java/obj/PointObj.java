/*
 * Carries one reg_id's point figures for a cycle together with the college and specialty they
 * belong to. Passive and non-passive points are kept separately as doubles. The total is not
 * stored but computed on each call, so it cannot drift from its two parts. The remaining fields
 * are ids and labels, set and read without checks.
 */
package obj;

import java.util.Date;

public class PointObj {
	
	private int regId;
	private double passivePoint;
	private double nonPassivePoint;
	private int collegeId;
	private String collegeCode;
	private String collegeNameEng;
	private int specialtyId;
	private String specialtyCode;
	private String specialtyNameEng;
	private String specialtyNameChi;
	private int cmeCycleId;
	private String cycleName;
	private Date cycleUpdatedDate;
	
	
	public int getRegId() {
		return regId;
	}
	public void setRegId(int regId) {
		this.regId = regId;
	}
	public double getPassivePoint() {
		return passivePoint;
	}
	public void setPassivePoint(double passivePoint) {
		this.passivePoint = passivePoint;
	}
	public double getNonPassivePoint() {
		return nonPassivePoint;
	}
	public void setNonPassivePoint(double nonPassivePoint) {
		this.nonPassivePoint = nonPassivePoint;
	}
	/**
	 * For example, a passivePoint of 12.5 and a nonPassivePoint of 7.25 give 19.75. Because these
	 * are doubles, sums can show binary rounding; 0.1 plus 0.2 gives 0.30000000000000004, so round
	 * before displaying the result.
	 */
	public double getTotalPoint() {
		return this.passivePoint + this.nonPassivePoint;
	}
	public int getCollegeId() {
		return collegeId;
	}
	public void setCollegeId(int collegeId) {
		this.collegeId = collegeId;
	}
	public String getCollegeCode() {
		return collegeCode;
	}
	public void setCollegeCode(String collegeCode) {
		this.collegeCode = collegeCode;
	}
	public String getCollegeNameEng() {
		return collegeNameEng;
	}
	public void setCollegeNameEng(String collegeNameEng) {
		this.collegeNameEng = collegeNameEng;
	}
	public int getSpecialtyId() {
		return specialtyId;
	}
	public void setSpecialtyId(int specialtyId) {
		this.specialtyId = specialtyId;
	}
	public String getSpecialtyCode() {
		return specialtyCode;
	}
	public void setSpecialtyCode(String specialtyCode) {
		this.specialtyCode = specialtyCode;
	}
	public String getSpecialtyNameEng() {
		return specialtyNameEng;
	}
	public void setSpecialtyNameEng(String specialtyNameEng) {
		this.specialtyNameEng = specialtyNameEng;
	}
	public String getSpecialtyNameChi() {
		return specialtyNameChi;
	}
	public void setSpecialtyNameChi(String specialtyNameChi) {
		this.specialtyNameChi = specialtyNameChi;
	}
	public int getCmeCycleId() {
		return cmeCycleId;
	}
	public void setCmeCycleId(int cmeCycleId) {
		this.cmeCycleId = cmeCycleId;
	}
	public String getCycleName() {
		return cycleName;
	}
	public void setCycleName(String cycleName) {
		this.cycleName = cycleName;
	}
	public Date getCycleUpdatedDate() {
		return cycleUpdatedDate;
	}
	/**
	 * cycleUpdatedDate is kept by reference like the other Date fields, with no copy on set or
	 * get.
	 */
	public void setCycleUpdatedDate(Date cycleUpdatedDate) {
		this.cycleUpdatedDate = cycleUpdatedDate;
	} 
        
}
