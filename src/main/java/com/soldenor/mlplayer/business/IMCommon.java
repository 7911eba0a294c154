package com.soldenor.mlplayer.business;

/**
 * Listener interfaces through which the business classes report native results on the main thread.
 */
public class IMCommon {

	public interface IMUpdateDataListener {
		void OnUpdateDataProgress(int nPercent);

		void OnUpdateDataFinish(int Result);
	}

	public interface IMSimpleResultListener {
		void OnRequestFinish(int Result);
	}

	public interface IMLoginListener {
		void OnLogin(int Result, int HasNewVersion);

		void OnSMSCode(int Result);
	}

	public interface IMRatingListener {
		void OnRating(int nNewRating, int Result);
	}
}
