/*
 * Turns the history API's per-channel series into a JSON list, one ChannelValuesResponse per
 * ChannelValues in the same order. A null array throws NullPointerException in the loop.
 */
package com.elmelix.cyflex.rest_api.common;

import com.cybermetrix.cyflex.facade.ChannelValues;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class GetHistoryResponsePojo {
	private List<ChannelValuesResponse> channelValues;

	/**
	 * One ChannelValuesResponse for each ChannelValues, in the same order.
	 */
	public GetHistoryResponsePojo(ChannelValues[] channelValues) {
		this.channelValues = new ArrayList<>();
		for (ChannelValues cv : channelValues) {
			this.channelValues.add(new ChannelValuesResponse(cv));
		}
	}
}
