package com.cytemex.neworder.model;

import java.io.Serializable;

/**
 * User account details. Only the interlocutor is mapped; the company sector is checked on the
 * JSON only.
 */
public class UserAccountParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private Interlocutor interlocutor;

	public Interlocutor getInterlocutor() {
		return interlocutor;
	}

}
