package com.galmera.gameplus.impl.bean;

import java.util.List;

/**
 * Agreement lookup result: status 1 when the agreements must be shown (newer than the asked
 * version), the latest version and the agreements.
 */
public class GetAgreementVersionAContent {
	public int status;
	public int version;
	public List<AgreementDetail> agreements;
}
