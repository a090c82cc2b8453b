/*
 * Holds one GSM cell observation as a RadioInfo tagged with the GSM radio type: mcc, mnc, lac, cid
 * and ta, with signal level kept by the parent. Fields start at 0 and setters map null to 0, so
 * the int getters never unbox null. Equality and hashing use only mcc, mnc, lac and cid.
 */
package com.rensadex.xybridcommonlibrary.telephony.gsm;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;

import java.util.Objects;

public class GsmRadioInfo extends RadioInfo 
{
	private Integer mMcc;
	private Integer mMnc;
	private Integer mLac;
	private Integer mCid;
	private Integer mTa;
	
	public GsmRadioInfo()
	{
		super();
		setRadioType(RadioInfoType.RADIO_TYPE_GSM);
		this.mMcc = 0;
		this.mMnc = 0;
		this.mLac = 0;
		this.mCid = 0;
		this.mTa = 0;
	}
	
	/**
	 * Delegates with rxLev and ta both 0, so a cell known only by its ids reports no signal level
	 * or timing value.
	 */
	public GsmRadioInfo(Integer mcc, Integer mnc, Integer lac, Integer cid) 
	{
		this(mcc, mnc, lac, cid, 0, 0);
    }
	
	public GsmRadioInfo(Integer mcc, Integer mnc, Integer lac, Integer cid, Integer rxLev) 
	{
		this(mcc, mnc, lac, cid, rxLev, 0);
    }
	
	public GsmRadioInfo(Integer mcc, Integer mnc, Integer lac, Integer cid, Integer rxLev, Integer ta) 
	{
		super();
		setRadioType(RadioInfoType.RADIO_TYPE_GSM);
		this.setMcc(mcc);
		this.setMnc(mnc);
		this.setLac(lac);
		this.setCid(cid);
		this.setRxLev(rxLev);
		this.setTa(ta);
    }

    /**
     * cellInfo must be non-null; rxLev and ta are copied along with the four ids.
     */
    public GsmRadioInfo(GsmRadioInfo cellInfo) 
    {
		super();
		setRadioType(RadioInfoType.RADIO_TYPE_GSM);
		this.setMcc(cellInfo.getMcc());
		this.setMnc(cellInfo.getMnc());
		this.setLac(cellInfo.getLac());
		this.setCid(cellInfo.getCid());
		this.setRxLev(cellInfo.getRxLev());
		this.setTa(cellInfo.getTa());
	}
	
	public int getMcc() {
		return mMcc;
	}

	public void setMcc(Integer mcc) {
		if (mcc != null) {
			this.mMcc = mcc;
		}
		else
			this.mMcc = 0;
	}

	public int getMnc() {
		return mMnc;
	}

	public void setMnc(Integer mnc) {
		if (mnc != null) {
			this.mMnc = mnc;
		}
		else
			this.mMnc = 0;
	}

	public int getLac() {
		return mLac;
	}

	public void setLac(Integer lac) {
		if (lac != null) {
			this.mLac = lac;
		}
		else
			this.mLac = 0;
	}

	public int getCid() {
		return mCid;
	}

	public void setCid(Integer cid) {
		if (cid != null) {
			this.mCid = cid;
		}
		else
			this.mCid = 0;
	}
	
	public int getTa() {
		return mTa;
	}

	/**
	 * Null maps to 0 like the id setters, so a missing ta reads as 0.
	 */
	public void setTa(Integer ta) {
		if (ta != null) {
			this.mTa = ta;
		}
		else
			this.mTa = 0;
	}

	/**
	 * Matches on mcc, mnc, lac and cid only, so two readings of one cell with different rxLev or
	 * ta are equal and hash alike.
	 */
	public boolean equals(Object another)
    {
        if (!(another instanceof GsmRadioInfo))
            return false;
        GsmRadioInfo cellInfo = (GsmRadioInfo)another;
        if ((getMcc() == cellInfo.getMcc()) &&
            (getMnc() == cellInfo.getMnc()) &&
            (getLac() == cellInfo.getLac()) &&
            (getCid() == cellInfo.getCid()))
            return true;
        return false;
    }

	/**
	 * Hashes the same fields that equals compares.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(getMcc(), getMnc(), getLac(), getCid());
	}
	
}
