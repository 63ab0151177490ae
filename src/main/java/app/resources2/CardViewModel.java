/*
 * Holds a card screen's state in a ViewModel so it survives re-creation: a CardController built
 * once, a map of Parcelable state, a result-code LiveData and an optional cursor-backed LiveData.
 * createController sets up the controller, hasController and getController read it, and onCleared
 * unloads it and drops the reference.
 */
package app.resources2;

import android.os.Parcelable;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util.AppContext;
import app.util.LogHelper;

import ir.sybevio.root.ViewModelPackage.CardPointer;

import app.model2.Language;

import app.cardcontroller.CardController;

import livedata.events.CursorLiveData;

import java.util.HashMap;

public class CardViewModel extends ViewModel {
	public Language language;
	private CursorLiveData imageReader;
	private CardController controller;
	private MutableLiveData<Integer> resultCode;
	public boolean restored;
	private HashMap<String, Parcelable> parcelableState;

	public CardViewModel() {
		super();
		this.controller = null;
		this.restored = false;
		this.parcelableState = new HashMap<String, Parcelable>();
		this.imageReader = null;
		this.resultCode = new MutableLiveData<Integer>(null);
	}

	/**
	 * Unloads the controller before the ViewModel goes away, and nulls the field so hasController
	 * reports false afterwards.
	 */
	@Override
	protected void onCleared() {
		super.onCleared();
		LogHelper.verboseFor(this, "ViewModel cleared");
		if(this.controller != null) {
			this.controller.unload();
			this.controller = null;
		}
	}

	/**
	 * Does nothing if a controller already exists or card is null, so later calls after the screen
	 * is rebuilt keep the first controller and the content it was given.
	 */
	public void createController(CardPointer card, byte[] content) {
		if(this.controller == null && card != null) {
			this.controller = new CardController(card, content);
			LogHelper.verboseFor(this, "new controller created in fragment");
		}
	}

	public MutableLiveData<Integer> getResultCode() {
		return this.resultCode;
	}

	public CardController getController() {
		return this.controller;
	}

	public HashMap<String, Parcelable> getParcelableState() {
		return this.parcelableState;
	}

	public boolean hasController() {
		return this.controller != null;
	}

	/**
	 * Each call builds a new reader on the application's ContentResolver and replaces any earlier
	 * one held in imageReader.
	 */
	public CursorLiveData createImageReader(String uriString) {
		this.imageReader = new CursorLiveData(AppContext.getContext().getContentResolver(), uriString);
		return this.imageReader;
	}

	/**
	 * Null codes are dropped, so resultCode only moves from its initial null to real values;
	 * setValue must run on the main thread.
	 */
	public void postResultCode(Integer code) {
		if(code != null) {
			this.resultCode.setValue(code);
		}
	}
}
