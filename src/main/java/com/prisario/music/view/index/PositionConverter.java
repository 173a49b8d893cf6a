package com.prisario.music.view.index;

/**
 * Maps data indexes to adapter positions (headers and ad rows in between) and back.
 */
public interface PositionConverter {

    int toAdapterPosition(int dataIndex);

    int toDataPosition(int adapterPosition);
}
