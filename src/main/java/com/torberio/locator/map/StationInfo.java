package com.torberio.locator.map;

/**
 * Title, subtitle and detail texts built for a StationDetailFragment.
 */
class StationInfo {
	final StationDetailFragment owner;
	private String title;
	private String subtitle;
	private String detail;
	
	public StationInfo(StationDetailFragment owner, String title,
			String subtitle, String detail) {
		super();
		this.owner = owner;
		// The empty defaults are overwritten right away by the setters, so a null argument still
		// ends up stored as null.
		this.title = "";
		this.subtitle = "";
		this.detail = "";
		setTitle(title);
		setSubtitle(subtitle);
		setDetail(detail);
	}
	
	public String getDetail() {
		return detail;
	}
	/**
	 * @param detail the detail to set
	 */
	public void setDetail(String detail) {
		this.detail = detail;
	}
	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}
	/**
	 * @param subtitle the subtitle to set
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
