/*
 * Holds one CDMA cell observation as a RadioInfo tagged with the CDMA radio type: nid, sid, base
 * id, a reference PN, and a base latitude and longitude, with signal level kept by the parent.
 * Setters turn a null id into 0, so the int getters never unbox null. Equality and hashing use
 * only nid, sid and base id.
 */
package com.rensadex.xybridcommonlibrary.telephony.cdma;

import com.rensadex.xybridcommonlibrary.datacollector.RadioInfo;
import com.rensadex.xybridcommonlibrary.datacollector.RadioInfoType;

import java.util.Objects;

public class CdmaRadioInfo extends RadioInfo 
{
	private Integer mNid;
	private Integer mSid;
	private Integer mBaseId;
	private Integer mRefPn;
    private double mBaseLat;
    private double mBaseLon;
	
	public CdmaRadioInfo()
	{
		super();
		setRadioType(RadioInfoType.RADIO_TYPE_CDMA);
		this.mNid = 0;
		this.mSid = 0;
		this.mBaseId = 0;
		this.mRefPn = 0;
		this.mBaseLat = 0;
		this.mBaseLon = 0;
	}
	
	/**
	 * The signal level goes to the inherited rxLev, and the base coordinates start at 0 because
	 * this constructor takes none.
	 */
	public CdmaRadioInfo(Integer nid, Integer sid, Integer baseId, Integer refPn, Integer rxLev) {
		super();
		setRadioType(RadioInfoType.RADIO_TYPE_CDMA);
		this.setNid(nid);
		this.setSid(sid);
		this.setBaseId(baseId);
		this.setRefPn(refPn);
		this.setRxLev(rxLev);
		this.mBaseLat = 0;
		this.mBaseLon = 0;
    }

    /**
     * cellInfo must be non-null; unlike the id constructor, this one also copies the base
     * coordinates.
     */
    public CdmaRadioInfo(CdmaRadioInfo cellInfo) 
    {
		super();
		setRadioType(RadioInfoType.RADIO_TYPE_CDMA);
		this.setNid(cellInfo.getNid());
		this.setSid(cellInfo.getSid());
		this.setBaseId(cellInfo.getBaseId());
		this.setRefPn(cellInfo.getRefPn());
		this.setRxLev(cellInfo.getRxLev());
		this.setBaseLat(cellInfo.getBaseLat());
		this.setBaseLon(cellInfo.getBaseLon());
	}
	
	public int getNid() {
		return mNid;
	}

	/**
	 * Null maps to 0, which keeps getNid from failing on unboxing; the other id setters follow the
	 * same rule.
	 */
	public void setNid(Integer nid) {
		if (nid != null) {
			this.mNid = nid;
		}
		else
			this.mNid = 0;
	}

	public int getSid() {
		return mSid;
	}

	public void setSid(Integer sid) {
		if (sid != null) {
			this.mSid = sid;
		}
		else
			this.mSid = 0;
	}

	public int getBaseId() {
		return mBaseId;
	}

	public void setBaseId(Integer baseId) {
		if (baseId != null) {
			this.mBaseId = baseId;
		}
		else
			this.mBaseId = 0;
	}
	
	public int getRefPn() {
		return mRefPn;
	}

	public void setRefPn(Integer refPn) {
		if (refPn != null) {
			this.mRefPn = refPn;
		}
		else
			this.mRefPn = 0;
	}

    public void setBaseLat(double lat)
    {
        this.mBaseLat = lat;
    }

    public double getBaseLat()
    {
        return mBaseLat;
    }

    public void setBaseLon(double lon)
    {
        this.mBaseLon = lon;
    }

    public double getBaseLon()
    {
        return mBaseLon;
    }

	/**
	 * Two cells match when nid, sid and base id agree; refPn, rxLev and the coordinates are
	 * ignored, so readings of one cell at different strengths compare equal.
	 */
	public boolean equals(Object another)
    {
        if (!(another instanceof CdmaRadioInfo))
            return false;
        CdmaRadioInfo cellInfo = (CdmaRadioInfo)another;
        if ((getNid() == cellInfo.getNid()) &&
            (getSid() == cellInfo.getSid()) &&
            (getBaseId() == cellInfo.getBaseId()))
            return true;
        return false;
    }

	/**
	 * Hashes the same fields that equals compares.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(getNid(), getSid(), getBaseId());
	}
	
}
