package com.draravan.cfpapp.eventbusevents;

import com.draravan.cfpapp.provider.CFPCursorModel;

/******************************************************************************
 * EVENT: Used when a company is to be navigated to                           *
 ******************************************************************************/
public class NavigateToCompanyEvent {
	
	/**
	 * Stored as given with no null check; receivers should handle a null company.
	 */
	CFPCursorModel mCompany;
	
	/**
	 * Constructor
	 * @param company
	 */
	public NavigateToCompanyEvent(CFPCursorModel company) {
		mCompany = company;
	}
	
	/**
	 * Returns a company
	 * @return CFPCursorModel
	 */
	public CFPCursorModel getCompany() {
		return mCompany;
	}
	
	/**
	 * Lets a handler replace the company after the event is built.
	 */
	public void setCompany(CFPCursorModel company) {
		mCompany = company;
	}

}
