/*
 * Shows a bottom sheet that lists Bluetooth printers the controller supports: bonded ones first,
 * then devices found by discovery through sppReceiver. Tapping a row opens a PrinterDevice on the
 * shared LabelPrintController and connects on a worker thread. On success the row is marked linked
 * and, if it was not bonded, moved to the top as "my device". bluetoothList, bondedCount and
 * currentBluetoothData are shared between the click handlers, makeData, the receiver and the
 * worker thread. makeData first runs from onAttach, before the view and adapter exist.
 */
package com.android.labelprintsdk.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.imaging.ToastUtil;
import app.printer.BluetoothUtil;

import com.android.labelprintsdk.R;
import com.android.labelprintsdk.adapter.BluetoothListAdapter;
import com.android.labelprintsdk.databinding.FragmentBluetoothLinkBinding;
import com.android.labelprintsdk.mode.BluetoothData;
import com.common.Constant;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.brabevia.kmlib.kmcommon.device.PrinterDevice;
import com.brabevia.kmlib.kmprintAsync.Command;
import labelprint.LabelPrintController;
import labelprint.PrintResult;

import java.util.ArrayList;
import java.util.Set;

@SuppressLint("NotifyDataSetChanged")
public class BluetoothLinkFragment extends BottomSheetDialogFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * The same list is handed to the adapter with setNewInstance. The code changes it in place and
     * then calls notifyDataSetChanged.
     */
    private final ArrayList<BluetoothData> bluetoothList = new ArrayList<>();
    private BluetoothListAdapter adapter;
    /**
     * Holds the connected row. While it is non-null, tapping another row is refused. It is cleared
     * when a connect fails and in closeBluetooth.
     */
    private BluetoothData currentBluetoothData;
    /**
     * Counts the supported bonded devices that makeData puts at the head of the list. The receiver
     * uses it to find the first discovered row.
     */
    private int bondedCount;
    private Animation rotateAnimation;
    private FragmentBluetoothLinkBinding viewBind;
    private final LabelPrintController printer;

    public BluetoothLinkFragment(LabelPrintController printer) {
        this.printer = printer;
    }

    private void init() {
        adapter = new BluetoothListAdapter();
        viewBind.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        viewBind.recyclerView.setAdapter(adapter);
        adapter.setNewInstance(bluetoothList);

        viewBind.ivClose.setOnClickListener(v->{
            dismiss();
        });

        viewBind.tvStopStart.setOnClickListener(v->{
            // The button's label decides what it does. The receiver switches the label between
            // start_search and stop_search as discovery starts and finishes.
            if (((TextView) v).getText().toString().contentEquals(getText(R.string.start_search))) {
                makeData();
            } else {
                BluetoothUtil.cancelDiscovery();

            }
        });
        adapter.addChildClickViewIds(R.id.tvClose);
        // The position is ignored: any row's close view closes currentBluetoothData.
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            if (view.getId() == R.id.tvClose) {
                closeBluetooth(currentBluetoothData);
            }
        });
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // Discovery is cancelled before anything else, even when the tap is then ignored.
            BluetoothUtil.cancelDiscovery();
            BluetoothData item = (BluetoothData) adapter1.getItem(position);
            boolean isBond = item.getBondState() == BluetoothDevice.BOND_BONDED;
            // Taps on a row that is already linked or connecting do nothing.
            if (item.getLinkStatus() == Constant.Quick.BLUETOOTH_LINK || item.getLinkStatus() == Constant.Quick.BLUETOOTH_LINK_ING) {
                return;
            }
            if (currentBluetoothData != null) {
                // The toast means "disconnect the current device first".
                ToastUtil.show("请先断开当前设备");
                return;
            }
            // The device is opened and set on the controller before the row is marked as
            // connecting, so connectPrinter on the worker thread works on this device.
            PrinterDevice printerDevice = new PrinterDevice(item.getName(), item.getAddress());
            printerDevice.open();
            printer.setPrinter(printerDevice);
            item.setLinkStatus(Constant.Quick.BLUETOOTH_LINK_ING);
            // The string is read here, on the main thread while the fragment is attached, and the
            // worker thread uses this captured value.
            String myDevice = getString(R.string.my_device);
            adapter1.notifyDataSetChanged();
            // connectPrinter blocks, so it runs off the main thread. Adapter refreshes from the
            // worker go through runOnUiThread and only while isAdded.
            new Thread(() -> {
                PrintResult printResult = printer.connectPrinter();
                String msg;
                if (printResult == PrintResult.SUCCESS) {
                    item.setLinkStatus(Constant.Quick.BLUETOOTH_LINK);
                    currentBluetoothData = item;
                    // A row that was not bonded is moved to the head. For example, with
                    // bondedCount 2 and the list [A "my device", B, C "other devices", D],
                    // connecting C clears A's remark, gives D the "other devices" label, and
                    // yields [C "my device", A, B, D "other devices"].
                    if (!isBond) {
                        if (bondedCount > 0) {
                            bluetoothList.get(0).setRemarks("");
                        }
                        if (item.getRemarks().equals("其他设备")) {
                            int nextIndex = bluetoothList.indexOf(item) + 1;
                            if (nextIndex < bluetoothList.size()) {
                                bluetoothList.get(nextIndex).setRemarks("其他设备");
                            }
                        }
                        bluetoothList.remove(item);
                        item.setRemarks(myDevice);
                        item.setBond(true);
                        bluetoothList.add(0, item);
                    }
                    if (isAdded()){
                        requireActivity().runOnUiThread(adapter1::notifyDataSetChanged);
                    }
                    // The link callback runs on this worker thread, not on the main thread.
                    startCallBack(item);
                    msg = "联接成功";
                } else {
                    if (isAdded()){
                        requireActivity().runOnUiThread(() -> {
                            item.setLinkStatus(Constant.Quick.BLUETOOTH_LINK_NONE);
                            adapter1.notifyDataSetChanged();
                        });
                    }
                    currentBluetoothData = null;
                    // On failure the toast shows the PrintResult name, and "联接成功" means
                    // "connected".
                    msg = printResult.toString();
                }
                ToastUtil.show(msg);

            }).start();
        });
    }

    @SuppressLint("MissingPermission")
    private void makeData() {
        // Rebuilds the list from bonded devices whose names the controller supports, then starts
        // discovery. sppReceiver is passed so it receives the results.
        bluetoothList.clear();
        Set<BluetoothDevice> bluetoothDevices = BluetoothUtil.getBondedDevices();
        if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
            for (BluetoothDevice item : bluetoothDevices) {
                if (printer.bluetoothFinder.isSupported(item.getName())) {
                    BluetoothData bluetoothData;
                    // The connected row's object is reused, so its link status survives the
                    // rebuild.
                    if (currentBluetoothData != null && currentBluetoothData.getAddress().equals(item.getAddress())) {
                        currentBluetoothData.setRemarks("");
                        currentBluetoothData.setBond(true);
                        bluetoothData = currentBluetoothData;
                    } else {
                        bluetoothData = new BluetoothData(item);
                        bluetoothData.setBond(true);
                    }
                    bluetoothList.add(bluetoothData);
                }
            }
            bondedCount = bluetoothList.size();
            if (bondedCount > 0) {
                // The first bonded row carries the "my device" heading.
                bluetoothList.get(0).setRemarks(getString(R.string.my_device));
            }

        }
        // When makeData is called from onAttach, the adapter does not exist yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        BluetoothUtil.startDiscovery(getContext(), printer, sppReceiver);

    }

    BroadcastReceiver sppReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A found device is added only if its name is supported and its address is not already
            // in the list. This keeps bonded devices from appearing twice.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 获取蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 名称符合打印机的设备才加入列表
                if (printer.bluetoothFinder.isSupported(device.getName())) {
                    BluetoothUtil.discovering = false;
                    Log.e("已扫描到打印机", device.getName());
                    boolean isContain = false;
                    for (BluetoothData item : bluetoothList) {
                        if (item.getAddress().equals(device.getAddress())) {
                            isContain = true;
                            break;
                        }
                    }
                    if (!isContain) {
                        bluetoothList.add(new BluetoothData(device));
                        // Only the first discovered row gets the "other devices" heading. For
                        // example, with bondedCount 2, the row that brings the size to 3 (index 2)
                        // is tagged.
                        if (bluetoothList.size() == bondedCount + 1) {
                            BluetoothData remarksData = bluetoothList.get(bluetoothList.size() - 1);
                            remarksData.setRemarks("其他设备");
                        }
                        adapter.notifyDataSetChanged();

                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // The started and finished broadcasts toggle the spinner and the button label that
                // the start/stop handler checks.
                viewBind.ivLoad.startAnimation(rotateAnimation);
                viewBind.lyLoad.setVisibility(View.VISIBLE);
                viewBind.tvStopStart.setText(R.string.stop_search);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                viewBind.lyLoad.setVisibility(View.GONE);
                viewBind.tvStopStart.setText(R.string.start_search);
                viewBind.ivLoad.clearAnimation();
            }
        }
    };

    public static BluetoothLinkFragment newInstance(LabelPrintController printer) {
        BluetoothLinkFragment fragment = new BluetoothLinkFragment(printer);
        return fragment;
    }

    /**
     * Optional listener. startCallBack skips it when it is null.
     */
    private LinkCallBack callBack;

    public void setLinkCallBack(LinkCallBack linkCallBack) {
        callBack = linkCallBack;
    }

    public interface LinkCallBack {
        void callBack(BluetoothData bluetoothData);
    }

    private void startCallBack(BluetoothData bluetoothData) {
        if (callBack != null) {
            callBack.callBack(bluetoothData);
        }
    }

    /**
     * Resets the controller's styleValue to the default DPI and releases the printer, then marks
     * the row unlinked. The listener gets the same row object as on connect, so it can tell the
     * two cases apart by link status. The toast means "disconnected".
     */
    public void closeBluetooth(BluetoothData bluetoothData) {
        printer.styleValue = Command.Default_PrinterDPI;
        currentBluetoothData = null;
        printer.releasePrinter(true);
        bluetoothData.setLinkStatus(Constant.Quick.BLUETOOTH_LINK_NONE);
        adapter.notifyDataSetChanged();
        ToastUtil.show("联接断开");
        startCallBack(bluetoothData);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The animation is loaded here because the receiver may start it once discovery begins.
        rotateAnimation =  AnimationUtils.loadAnimation(context,R.anim.rotate);
        makeData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,R.style.TransparentBottomSheetStyle);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_bluetooth_link, container, false);
        // viewBind must be set before init, which reads it for every view.
        viewBind = FragmentBluetoothLinkBinding.bind(v);
        init();
        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unregisters the discovery receiver and stops the spinner when the sheet closes.
        BluetoothUtil.unregisterReceiver(getContext(), sppReceiver);
        viewBind.ivLoad.clearAnimation();
    }
}
