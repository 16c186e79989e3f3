/*
 * Event object carrying a finished post and its type code through EventBus.
 */
package cm.cheer.hula.dongtai;

import cm.cheer.hula.server.DongtaiInfo;

public class SendingDongtai {
	public DongtaiInfo dongtai;
	public int dongtaiType;

	public SendingDongtai(DongtaiInfo sendDongtai, int type) {
		dongtai = sendDongtai;
		dongtaiType = type;
	}
}
