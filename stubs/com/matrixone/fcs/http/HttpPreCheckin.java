/*
 * Stand-in for the platform's file check-in: a new random ticket for the store and file count,
 * to be posted to the requesting server.
 */
package com.matrixone.fcs.http;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.UUID;

import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

public class HttpPreCheckin {

	public static TicketWrapper doIt(Context pContext, String pStore, int pCount, String pReaderVersion,
			String pAttributeFormat, String pErrorPage, HttpServletRequest pRequest, HttpServletResponse pResponse)
			throws MatrixException {
		String lTicket = pStore + ":" + pCount + ":" + UUID.randomUUID();
		String lServerURL = pRequest.getScheme() + "://" + pRequest.getServerName() + ":" + pRequest.getServerPort();
		return new TicketWrapper(lTicket, lServerURL);
	}
}
