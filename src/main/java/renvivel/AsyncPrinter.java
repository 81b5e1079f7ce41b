/*
 * Runs one Bluetooth serial printer connection on a worker thread as two event machines fed by
 * handler messages. The main machine connects (pairing, socket open, parameter query), then checks
 * the printer before each print, parameter read or parameter write, and returns to idle. The bond
 * machine turns on the adapter, pairs with a device or runs discovery, and posts its pairing
 * result back to the main machine. A broadcast receiver turns adapter and bond broadcasts into
 * events for both machines. A PacketReader parses printer replies into pendingParams,
 * printerStatus and bufferSpace, then posts 268435456 so the current state can react. Commands a
 * state cannot take yet wait in queuedMessages until a state flushes them, and listener callbacks
 * are forwarded only while attached.
 */
package renvivel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import app.adapter.AdapterState;
import app.device.DiscoveredPrinter;
import app.device.PrinterDevice;
import app.device.PrinterParams;
import app.imaging.ByteFormatter;
import app.imaging.CountLatch;
import app.imaging.EventMachine;
import app.imaging.HexUtils;
import app.imaging.Logger;
import app.imaging.Logger2;
import app.imaging.MessageUtils;
import app.imaging.ThreadUtils;
import app.imaging.WorkerThread;
import app.printer.BluetoothUtil;
import app.printer.PacketReader;
import app.printer.callback.PrinterListener;
import app.printer.state.ConnectionState;
import app.printer.state.PrintStage;
import app.printer.state.PrinterModel;
import app.printer.state.PrinterParam;
import app.printer.state.PrinterState;
import app.printer.state.PrinterType;
import app.trace.Tracer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 异步打印机
 */
public class AsyncPrinter extends WorkerThread implements PrinterCallback, PrinterListener {
  /**
   * Singleton created on first getInstance call, under the class lock.
   */
  private static AsyncPrinter instance;
  public static final Logger2 log = Logger2.getOrCreate("ASYNC", 1);
  /**
   * Seconds between automatic reconnect attempts in ms_pending; treatPending multiplies each by
   * 1000, and after the fifth attempt it schedules no further tick.
   */
  protected static long[] RETRY_DELAYS = { 2, 5, 11, 23, 47 };
  protected PrinterListener listener;
  /**
   * mainMachine runs connection, checking, printing and parameter work; bondMachine runs adapter
   * enabling, pairing and discovery. Both are built in afterInit and set to null in finish.
   */
  protected EventMachine mainMachine, bondMachine;
  protected BroadcastReceiver stateReceiver, discoveryReceiver;
  /**
   * Page state for the current print job; treatPrintPrepare fills it and the leave branch of
   * treatPrint clears it.
   */
  private Bitmap pageBitmap;
  private PrintSession printSession;
  private CommandBuffer pendingBuffer;
  private int pageCount, pageIndex;
  /**
   * A negative copyIndex means the next chunk write must first report PrintCopyStart;
   * treatPrintSend then flips it to positive, so -1 becomes copy 1.
   */
  private int copyCount, copyIndex;
  protected int printedPages;
  private Context context;
  private PrinterDevice pendingDevice;
  /**
   * Thread running connectSocket. connectSocket compares it with itself to learn whether its
   * result is still wanted.
   */
  protected Thread worker;
  protected BluetoothSocket socket;
  protected InputStream input;
  protected OutputStream output;
  protected PacketReader reader;
  private BondRequest bondRequest;
  private NameFilter nameFilter;
  /**
   * Messages held back until a state can take them. The list is created on demand and set back to
   * null whenever it empties.
   */
  private ArrayList<Message> queuedMessages;
  /**
   * Last status decoded from a type 112 reply. queryStatus sets it to KMIP_ENVNOTREADY before each
   * query, so an older ready value cannot count as the answer.
   */
  private PrinterState printerStatus = PrinterState.P_IsReady;
  /**
   * bufferSpace is the free byte count from the last type 119 reply, reduced by each chunk
   * written. eventMask is merged into a cancel message and masks any other message whose bits
   * overlap it.
   */
  private int bufferSpace = 0, eventMask = 0, retryCount = 0;
  /**
   * params holds the applied values. Replies write into pendingParams, and applyParams swaps the
   * two.
   */
  public PrinterParams params;
  private PrinterParams pendingParams;
  protected final CountLatch notifier;
  private ConnectionState connState;
  private PrinterDevice currentDevice; // 打印机

  /**
   * Each params field starts from its own clone of DEFAULT_PARAMS, and the connection state starts
   * as Disconnected.
   */
  private AsyncPrinter() {
    params = PrinterCommand.DEFAULT_PARAMS.clone();
    pendingParams = PrinterCommand.DEFAULT_PARAMS.clone();
    notifier = new CountLatch();
    connState = ConnectionState.Disconnected;
    currentDevice = null;
  }

  /**
   * Returns true only when the query was both built and written, so it needs output to be open. On
   * T10 it asks with query 119, whose reply parseResponse turns into bufferSpace.
   */
  private boolean queryWritable() {
    boolean ret = false;
    CommandBuffer c = new CommandBuffer();
    switch (currentDevice.getModel()) {
    case T10:
      if (c.appendQuery((byte) 119))
        ret = writeBuffer(c);
      break;
    default:
      Logger.logPlain("询问打印机可写否");
      if (c.appendRealtime((byte) 0, PrintParamCommands.REALTIME_STATUS_1))
        ret = writeBuffer(c);
      break;
    }
    return ret;
  }

  public static PrinterCallback getInstance() {
    // Locking the class means concurrent first calls still create only one instance.
    synchronized (AsyncPrinter.class) {
      if (instance == null) {
        instance = new AsyncPrinter();
        log.debug("RenviVelAsync.getInstance() created.");
      }
      return instance;
    }
  }

  // 如果蓝牙设备没有带名字，则用本机资料中的设备名填充其名字。
  protected static PrinterDevice fillDevice(PrinterDevice d) {
    // Only a nameless device is rebuilt; it keeps its address and type and takes its name from the
    // bonded-device lookup.
    if (d != null && d.getName() == null) {
      d =
          new PrinterDevice(BluetoothUtil.getBondedName(d.getAddress()), d.getAddress(), d.getType());
    }
    return d;
  }

  private boolean isBondEvent(int what) {
    // True when every set bit lies in 0xf0000. For example, 65536 (bond request) and 131072
    // (discovery) pass, but 1048576 has bit 20 set and fails. This keeps adapter events from being
    // routed to the bond machine here.
    return (what & 0xf0000) == what;
  }

  /**
   * Runs on its own thread, started by treatSocketOpen. It makes up to 10 RFCOMM attempts,
   * sleeping 10 ms before the first and 200 ms before each later one, which adds about 1.8 s of
   * sleep at worst.
   */
  private void connectSocket() {
    BluetoothSocket opened = null;
    String addr;
    synchronized (lock) {
      addr = currentDevice != null ? currentDevice.getAddress() : null;
    }
    BluetoothDevice device = addr != null ? BluetoothUtil.getRemoteDevice(addr) : null;
    if (device != null) {
      for (int i = 0; i < 10; i++) {
        ThreadUtils.sleep(i == 0 ? 10 : 200);
        synchronized (lock) {
          // When treatSocketOpen leaves, it clears worker, so this loop stops at its next pass
          // instead of opening a socket nobody waits for.
          if (worker != Thread.currentThread())
            break;
        }
        try {
          BluetoothSocket attempt = device.createRfcommSocketToServiceRecord(
              BluetoothUtil.SPP_UUID);
          attempt.connect();
          opened = attempt;
          break;
        } catch (IOException e) {
        }
      }
    }
    // The worker check and the post happen under one lock. The result, which is null after 10
    // failures, reaches the machine only from the current worker; a socket from a superseded
    // thread is closed here.
    synchronized (lock) {
      if (worker == Thread.currentThread())
        sendMessageWithObject(8388608, opened);
      else if (opened != null)
        BluetoothUtil.closeSocket(opened);
    }
  }

  // 以包为单位解析打印机的应答，写入待生效的参数
  private void parseResponse(Packet c) {
    // Each case stores one reply field into pendingParams. The readByteOr and readShortOr calls
    // fall back to the field's current value, so a short packet leaves that field unchanged.
    // toUnsigned maps a byte into 0..255.
    switch (c.type) {
    case 66:
      pendingParams.backSpeed = HexUtils
          .toUnsigned(c.readByteOr((byte) pendingParams.backSpeed));
      break;
    case 67:
      pendingParams.printSpeed = HexUtils.toUnsigned(
          c.readByteOr((byte) pendingParams.printSpeed));
      break;
    case 68:
      pendingParams.inkingDelay = HexUtils.toUnsigned(
          c.readByteOr((byte) pendingParams.inkingDelay));
      break;
    case 69:
      pendingParams.stopBackDelay = c.readShortOr((short) pendingParams.stopBackDelay);
      break;
    case 70:
      pendingParams.backRoll = HexUtils
          .toUnsigned(c.readByteOr((byte) pendingParams.backRoll));
      break;
    case 71:
      pendingParams.paperSize = HexUtils
          .toUnsigned(c.readByteOr((byte) pendingParams.paperSize));
      break;
    case 72:
      pendingParams.exposeLevel = c.readShortOr((short) pendingParams.exposeLevel);
      break;
    case 73:
      pendingParams.positionAdjust = HexUtils
          .toUnsigned(c.readByteOr((byte) pendingParams.positionAdjust));
      break;
    case 82:
      pendingParams.setRunState(c.toIntArray());
      break;
    case 87:
      pendingParams.setMainboardInfo(c.toIntArray());
      break;
    case 89:
      pendingParams.setHeaterInfo(c.toIntArray());
      break;
    case 91:
      // The first data byte is the count of pages printed; PrintFinish is reported once it reaches
      // pageCount.
      printedPages = c.data[0];
      onPrintProgress(currentDevice, pageBitmap,
          PrintStage.PrintPageSuccess, printedPages);
      if (printedPages >= pageCount)
        onPrintProgress(currentDevice, pageBitmap,
            PrintStage.PrintFinish, pageCount);
      break;
    case 112:
      // T10 replies are decoded as status codes and other models' as error codes. The 268435456
      // message then tells the current state that an answer arrived.
      printerStatus = currentDevice.getModel() == PrinterModel.T10
          ? PrinterState.fromStatusCode(c.readByte())
          : PrinterState.fromErrorCode(c.readByte());
      sendEmptyMessage(268435456);
      break;
    case 113:
      pendingParams.voltageCutOff = c.readBigShortOr((short) pendingParams.voltageCutOff);
      break;
    case 114:
      pendingParams.voltageFull = c.readBigShortOr((short) pendingParams.voltageFull);
      break;
    case 119:
      // The reply counts free space in 512-byte units: a value of 4 gives bufferSpace 2048.
      bufferSpace = c.readShort() * 512;
      if (log.isErrorEnabled() &&
          (c.dataLength() >= 2 && c.data[1] != 0 ||
              c.dataLength() >= 3 && c.data[2] != 0))
        log.error("CMD_BUFFER_SIZE with ERROR: " +
            Arrays.toString(c.data));
      sendEmptyMessage(268435456);
      break;
    case 120:
      pendingParams.hardwareVersion = HexUtils
          .toUnsigned(c.readByteOr((byte) pendingParams.hardwareVersion));
      break;
    case 121:
      pendingParams.name = c.readString();
      break;
    case 122:
      String s = HexUtils.toHex(c.readByte(), true);
      // A dot is inserted after the first hex character, so if toHex returns "25" the date becomes
      // "2.5".
      s = s.charAt(0) + "." + s.substring(1);
      pendingParams.productDate = s;
      break;
    case 124:
      pendingParams.projectModel = c.readString();
      break;
    case 125:
      // The first byte is the device type. The rest are joined as colon-separated hex into
      // address, and only when at least one of them is non-zero, so an all-zero tail leaves the
      // address as it was.
      if (c.data.length > 1) {
        pendingParams.deviceType = HexUtils.toUnsigned(c.data[0]);
        boolean hasRunState = false;
        for (int i = 1; i < c.data.length; i++) {
          if (c.data[i] != 0) {
            hasRunState = true;
            break;
          }
        }
        if (hasRunState) {
          String s2 = HexUtils.toHex(c.data[1], true);
          for (int i = 2; i < c.data.length; i++) {
            s2 += ":" + HexUtils.toHex(c.data[i], true);
          }
          pendingParams.address = s2;
        }
      }
      break;
    default:
      break;
    }
  }

  /**
   * Names are for log output only; the values match the bond states handled in dispatchBondEvent.
   */
  private String bondStateName(int i) {
    switch (i) {
    case 16777216:
      return "bs_idle";
    case 33554432:
      return "bs_enableAdapter";
    case 50331648:
      return "bs_bonding";
    case 134217728:
      return "bs_sppDiscovery";
    default:
      return "未知";
    }
  }

  /**
   * Log names for the main states. In hex, sub-states share their parent's leading digits, for
   * example ms_connected 0x20000000, ms___print 0x20110000 and ms_____prt_send_data 0x20111100.
   */
  private String stateName(int i) {
    switch (i) {
    case 16777216:
      return "ms_disconnected";
    case 33554432:
      return "ms_pending";
    case 268435456:
      return "ms_connecting";
    case 268500992:
      return "ms___bonding";
    case 268632064:
      return "ms___connecting";
    case 268697600:
      return "ms___initparam";
    case 536870912:
      return "ms_connected";
    case 536936448:
      return "ms___idle";
    case 537919488:
      return "ms___check";
    case 537919744:
      return "ms_____checking";
    case 537920000:
      return "msms_____check_ok_pending";
    case 537985024:
      return "ms___print";
    case 537985280:
      return "ms_____prt_prepare";
    case 537989376:
      return "ms_____prt_send_data";
    case 537989632:
      return "ms_____prt_waitbuffer";
    case 537993472:
      return "ms_____prt_waitfinish";
    case 539033600:
      return "ms___getparam";
    case 539099136:
      return "ms___setparam";
    default:
      return "未知";
    }
  }

  public boolean connect() {
    // Connects the device last passed to connectDevice, as a non-reconnect request.
    return connectPending(false);
  }

  protected void queueMessage(Message m) {
    enqueueMessage(m, false);
  }

  // 使其连接上当前待处理的设备
  public boolean connectPending(boolean reconnect) {
    // A reconnect sends arg1 1. The disconnected and pending handlers pass that arg on with the
    // bonding state, and the ms_connecting handler skips the Connecting report when its arg1 is 1.
    if (!isAttached())
      return false;
    PrinterDevice d;
    synchronized (lock) {
      d = this.pendingDevice;
      if (d == null)
        return false;
    }
    return sendMessageWithArgs(16, reconnect ? 1 : 0, d);
  }

  protected void enqueueMessage(Message m, boolean atFirst) {
    // A copy of m is stored rather than m itself, and a null copy is dropped.
    m = MessageUtils.copyMessage(m);
    if (m != null) {
      if (queuedMessages == null) {
        queuedMessages = new ArrayList<Message>();
      }
      // When asked to put m first in a non-empty list, the list is rebuilt with m ahead of all
      // earlier entries.
      if (!atFirst || queuedMessages.size() <= 0) {
        queuedMessages.add(m);
      } else {
        ArrayList<Message> earlier = queuedMessages;
        queuedMessages = new ArrayList<Message>();
        queuedMessages.add(m);
        queuedMessages.addAll(earlier);
      }
    }
  }

  protected PrinterListener getListener() {
    synchronized (lock) {
      // Returns null once detached, so callbacks made after finish reach no listener.
      return !isAttached() ? null : listener;
    }
  }

  protected boolean sendParams(Bundle params) {
    CommandBuffer c = new CommandBuffer();
    // T10 takes a settings block and other models take density and speed commands. The result is
    // false when the bundle cannot be encoded or the write fails.
    switch (currentDevice.getModel()) {
    case T10:
      if (!SettingsCommands.writeSettings(params, c))
        return false;
      break;
    default:
      if (!PrintParamCommands.writeDensitySpeed(params, c))
        return false;
      break;
    }
    return writeBuffer(c);
  }

  protected PrinterDevice getConnectedDevice() {
    synchronized (lock) {
      return currentDevice;
    }
  }

  protected void setConnState(ConnectionState state) {
    PrinterDevice d;
    synchronized (lock) {
      // Connected2 is stored as Connected but is always reported, with Connected2 itself as the
      // state, even when already connected. Any other state is reported only when it changes. The
      // callback runs outside the lock.
      if (state == ConnectionState.Connected2) {
        connState = ConnectionState.Connected;
        d = currentDevice;
      } else if (connState == state)
        d = null;
      else {
        connState = state;
        d = currentDevice;
      }
    }
    if (d != null)
      onConnStateChange(d, state, "用户设置");
  }

  // 发一串数据
  protected boolean writeBuffer(CommandBuffer c) {
    // Writes the first getLength bytes and flushes. An IOException gives false, and callers treat
    // that as a failed command. output must have been set by treatSocketOpen.
    try {
      if (log.isVerboseEnabled())
        log.verbose("写包开始[" + c.getLength() + "]:" +
            ByteFormatter.format(c.buffer, 20));
      output.write(c.buffer, 0, c.getLength());
      output.flush();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  protected PrinterDevice getDeviceByAddress(String addr) {
    return getDeviceByNameAddress(null, addr);
  }

  protected PrinterDevice getDeviceByNameAddress(String name, String addr) {
    return resolveDevice(name, addr, PrinterType.SPP);
  }

  protected PrinterDevice resolveDevice(String name, String addr, PrinterType typ) {
    // Reuses the current or pending device object when its address matches, so state stored on
    // that object is kept; otherwise it builds a new device and fills in its name.
    synchronized (lock) {
      if (currentDevice != null && currentDevice.hasAddress(addr))
        return currentDevice;
      else if (pendingDevice != null && pendingDevice.getAddress().equals(addr))
        return pendingDevice;
    }
    return fillDevice(new PrinterDevice(name, addr, typ));
  }

  // 判断待发消息中有指定的类型
  protected boolean hasPendingMessage(int what) {
    if (queuedMessages == null)
      return false;
    boolean found = false;
    // Any overlap of bits counts as a match, so mask 65280 (0xff00) matches queued 256, 512 and
    // 1024 commands.
    for (int i = queuedMessages.size() - 1; !found && i >= 0; i--) {
      int queuedWhat = queuedMessages.get(i).what;
      found = (queuedWhat & what) != 0;
    }
    return found;
  }

  protected boolean isConnectedDevice(Object o) {
    return o instanceof PrinterDevice &&
        ((PrinterDevice) o).equals(getConnectedDevice());
  }

  // 检查当前配对的设备是否一致
  protected boolean isBondingDevice() {
    synchronized (lock) {
      return currentDevice == null ? false :
          bondRequest != null && currentDevice.equals(bondRequest.device);
    }
  }

  protected boolean isCurrentReader(PacketReader r) {
    synchronized (lock) {
      // Replies from a reader that disconnect or a new socket has replaced no longer match and are
      // ignored.
      return r == reader;
    }
  }

  public boolean isAttached() {
    synchronized (lock) {
      // Both a context and the worker's handler must be present before requests are accepted or
      // listeners called.
      return context != null && handler != null;
    }
  }

  // 把收到的参数生效，有变化时通知
  protected boolean applyParams() {
    PrinterParams current, previous;
    // Replies collected in pendingParams become params, and pendingParams gets a fresh clone for
    // later replies. Nothing happens without a device or when nothing changed. The listener is
    // called outside the lock.
    synchronized (lock) {
      if (currentDevice == null)
        return false;
      current = pendingParams;
      if (current == null || params.equals(current))
        return false;
      previous = params;
      params = current;
      pendingParams = current.clone();
    }
    onPrinterParamChanged(currentDevice, previous, current);
    return true;
  }

  /**
   * TURNING_OFF is reported as AdapterDisabled. STATE_OFF reaches no state machine. consumed says
   * whether either machine consumed the event.
   */
  protected void handleAdapterState(int state) {
    boolean consumed;
    AdapterState adapterState;
    // Each call to treatBareEvent sits left of the ||, so both machines always see the event even
    // if the first consumes it. Adapter states not listed here produce no callback.
    switch (state) {
    case BluetoothAdapter.STATE_OFF:
      adapterState = AdapterState.AdapterDisabled;
      consumed = false;
      break;
    case BluetoothAdapter.STATE_TURNING_ON:
      adapterState = AdapterState.AdapterEnabling;
      consumed = mainMachine.treatBareEvent(1048576) != 0;
      consumed = bondMachine.treatBareEvent(1048576) != 0 || consumed;
      break;
    case BluetoothAdapter.STATE_ON:
      adapterState = AdapterState.AdapterEnabled;
      consumed = mainMachine.treatBareEvent(2097152) != 0;
      consumed = bondMachine.treatBareEvent(2097152) != 0 || consumed;
      break;
    case BluetoothAdapter.STATE_TURNING_OFF:
      adapterState = AdapterState.AdapterDisabled;
      consumed = mainMachine.treatBareEvent(3145728) != 0;
      consumed = bondMachine.treatBareEvent(3145728) != 0 || consumed;
      break;
    default:
      return;
    }
    onAdapterProgress(adapterState, consumed);
  }

  // 不同的状态主要依赖事件处理
  protected int dispatchBondEvent(int state, int what, int arg1, Object data) {
    switch (state) {
    // Any other state, including 0 set by finish, returns 0.
    case 16777216:
      return treatIdleEvent(state, what, arg1, data);
    case 33554432:
      return treatPendingEvent(state, what, arg1, data);
    case 50331648:
      return treatBondingEvent(state, what, arg1, data);
    case 134217728:
      return treatDiscoveryEvent(state, what, arg1, data);
    default:
      return 0;
    }
  }

  // 配对中
  protected int treatBondingEvent(int state, int what, int arg1, Object data) {
    switch (what) {
    // A cancel whose mask holds the bond-request bit 0x10000 ends pairing as Cancelled.
    case 2:
      if ((arg1 & 0x10000) != 0) {
        bondMachine.gotoStateWithData(16777216, 0,
            PrinterCallback.JobEvent.Cancelled);
        return 1;
      }
      return 0;

    // A repeat request for the same device is absorbed. For a different device, the current
    // pairing is cancelled and 2 is returned so the new request is re-queued and started once the
    // bond machine is idle.
    case 65536:
      if (!(data instanceof BondRequest))
        return 4;
      if (((BondRequest) data).device.equals(bondRequest.device))
        return 1;
      bondMachine.gotoStateWithData(16777216, 0,
          PrinterCallback.JobEvent.Cancelled);
      return 2;

    case 1048576:
      return 1;

    // 3145728 is the adapter turning off, so pairing cannot continue.
    case 3145728:
      bondMachine.gotoStateWithData(16777216, 0,
          PrinterCallback.JobEvent.Cancelled);
      return 1;

    case 4194304:
      if (data instanceof BluetoothDevice) {
        BluetoothDevice d = (BluetoothDevice) data;
        if (bondRequest.device.hasAddress(d.getAddress()))
          return 1;
      }
      return 0;

    case 5242880:
      if (data instanceof BluetoothDevice) {
        final BluetoothDevice d = (BluetoothDevice) data;
        if (bondRequest.device.hasAddress(d.getAddress())) {
          // Success is reported 100 ms after the bonded broadcast, through the idle state with arg
          // 1.
          postDelayed(new Runnable() {
            @Override
            public void run() {
              bondMachine.gotoStateWithData(16777216, 1,
                  PrinterCallback.JobEvent.Success);
            }
          }, 100);
          return 1;
        }
      }
      return 0;

    case 6291456:
      if (data instanceof BluetoothDevice) {
        BluetoothDevice d = (BluetoothDevice) data;
        if (bondRequest.device.hasAddress(d.getAddress())) {
          bondMachine.gotoStateWithData(16777216, 0,
              PrinterCallback.JobEvent.Failed);
          return 1;
        }
      }
      return 0;

    case 7340032:
      if (data instanceof BluetoothDevice) {
        final BluetoothDevice v = (BluetoothDevice) data;
        if (bondRequest.device.hasAddress(v.getAddress())) {
          // The PIN from the request is set 100 ms after the pairing request arrives for the
          // device being paired.
          postDelayed(new Runnable() {
            @Override
            public void run() {
              BluetoothUtil.setPin(v, bondRequest.pin);
            }
          }, 100);
          return 1;
        }
      }
      return 0;

    case 2130706673:
      bondMachine.scheduleTick(10);
      return 0;

    // On leaving with a JobEvent, the listener gets the bond result, and 5242880 carries it to the
    // main machine: arg1 1 for success, 0 otherwise.
    case 2130706674:
      bondMachine.cancelTimeout();
      bondMachine.cancelTick();
      if (data instanceof PrinterCallback.JobEvent) {
        onBondProgress(bondRequest.device,
            (PrinterCallback.JobEvent) data);
        mainMachine.postEvent(5242880, arg1, data);
      }
      return 0;

    case 2130706675:
      bondMachine.gotoStateWithData(16777216, 0,
          PrinterCallback.JobEvent.Timeout);
      return 1;

    case 2130706676:
      // A missing adapter or remote device ends as Failed. A device already bonded succeeds at
      // once as Success2. One already bonding is only waited on. Otherwise createBond starts
      // pairing and Start is reported. In both waiting cases the 60 s timeout is armed.
      if (BluetoothAdapter.getDefaultAdapter() == null) {
        bondMachine.gotoStateWithData(16777216, 0,
            PrinterCallback.JobEvent.Failed);
        return 1;
      }
      BluetoothDevice v2 = BluetoothUtil.getRemoteDevice(bondRequest.device.getAddress());
      if (v2 == null) {
        bondMachine.gotoStateWithData(16777216, 0,
            PrinterCallback.JobEvent.Failed);
        return 1;
      }
      switch (v2.getBondState()) {
      case BluetoothDevice.BOND_BONDING:
        break;
      case BluetoothDevice.BOND_BONDED:
        bondMachine.gotoStateWithData(16777216, 1,
            PrinterCallback.JobEvent.Success2);
        return 1;
      default:
        if (!BluetoothUtil.createBond(v2)) {
          bondMachine.gotoStateWithData(16777216, 0,
              PrinterCallback.JobEvent.Failed);
          return 1;
        }
        onBondProgress(bondRequest.device,
            PrinterCallback.JobEvent.Start);
        break;
      }
      bondMachine.startTimeout(60000);
      return 1;

    default:
      // Any other bond or discovery request cancels this pairing and is re-queued with 2.
      if (isBondEvent(what)) {
        bondMachine.gotoStateWithData(16777216, 0,
            PrinterCallback.JobEvent.Cancelled);
        return 2;
      }
      return 0;
    }
  }

  // 打开蓝牙适配器，完成后转入保存的下一状态
  protected int treatPendingEvent(int state, int what, int arg1, Object data) {
    switch (what) {
    case 2:
      // Cancels are passed to the handler of the target state stored in entryArg, so a cancel also
      // works while the adapter is being enabled.
      return dispatchBondEvent(bondMachine.entryArg, what, arg1, data);

    case 2097152:
      bondMachine.gotoState(bondMachine.entryArg);
      return 1;

    case 2130706673:
      // entryArg holds the target state (pairing or discovery) that treatIdleEvent passed in.
      bondMachine.entryArg = arg1;
      bondMachine.scheduleTick(10);
      return 0;

    case 2130706674:
      bondMachine.cancelTimeout();
      bondMachine.cancelTick();
      // A failure or timeout while enabling is handed to the target state's handler, so it is
      // reported as a bond or discovery result.
      if (data instanceof PrinterCallback.JobEvent)
        dispatchBondEvent(bondMachine.entryArg, what,
            arg1, data);
      return 0;

    case 2130706675:
      bondMachine.gotoStateWithData(16777216, 0,
          PrinterCallback.JobEvent.Timeout);
      return 1;

    case 2130706676:
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      if (adapter == null) {
        bondMachine.gotoStateWithData(16777216, 0,
            PrinterCallback.JobEvent.Failed);
        return 1;
      }
      // Discovery is cancelled first. If the adapter is already on, the target state is entered at
      // once; otherwise enable is requested and there are 15 s for the adapter-on event (2097152).
      BluetoothUtil.cancelDiscovery();
      if (adapter.isEnabled())
        bondMachine.gotoState(bondMachine.entryArg);
      else if (!adapter.enable())
        bondMachine.gotoStateWithData(16777216, 0,
            PrinterCallback.JobEvent.Failed);
      else
        bondMachine.startTimeout(15000);
      return 1;

    default:
      if (isBondEvent(what))
        return dispatchBondEvent(bondMachine.entryArg, what, arg1, data);
      return 0;
    }
  }

  protected int treatIdleEvent(int state, int what, int arg1, Object data) {
    switch (what) {
    case 65536:
      if (data instanceof BondRequest) {
        bondRequest = (BondRequest) data;
        // The request is stored first because the pairing handlers read bondRequest.device; the
        // machine enables the adapter before entering pairing.
        bondMachine.gotoStateWithArg(33554432, 50331648);
        return 1;
      }
      return 4;

    case 131072:
      // A filter is optional; with one, onDeviceDiscovery connects to the first found device with
      // that exact name.
      if (data instanceof NameFilter)
        nameFilter = (NameFilter) data;
      bondMachine.gotoStateWithArg(33554432, 134217728);
      return 1;

    case 2130706673:
      // Clearing the request makes isBondingDevice false while idle.
      bondRequest = null;
      bondMachine.scheduleTick(10);
      return 0;

    case 2130706674:
      bondMachine.cancelTick();
      return 0;

    case 2130706676:
      // 983040 is 0xf0000, so this re-posts any deferred bond and discovery requests.
      flushMessages(983040);
      return 1;

    default:
      return 0;
    }
  }

  protected int treatDiscoveryEvent(int state, int what, int arg1, Object data) {
    switch (what) {
    case 2:
      // Only a cancel mask carrying the discovery bit 0x20000 stops the search.
      if ((arg1 & 0x20000) == 0)
        return 0;
      bondMachine.gotoStateWithData(16777216, 0,
          PrinterCallback.JobEvent.Cancelled);
      return 1;

    case 131072:
      return 1;

    case 3145728:
      bondMachine.gotoStateWithData(16777216, 0,
          PrinterCallback.JobEvent.Cancelled);
      return 1;

    case 2130706673:
      bondMachine.scheduleTick(10);
      return 0;

    case 2130706674:
      bondMachine.cancelTimeout();
      bondMachine.cancelTick();
      // Leaving always unregisters the receiver and cancels discovery before reporting the result,
      // so no found-device broadcast arrives after the result.
      if (discoveryReceiver != null) {
        context.unregisterReceiver(discoveryReceiver);
        discoveryReceiver = null;
      }
      BluetoothUtil.cancelDiscovery();
      if (data instanceof PrinterCallback.JobEvent)
        onDeviceDiscovery((PrinterCallback.JobEvent) data, null);
      return 0;

    case 2130706675:
      bondMachine.gotoStateWithData(16777216, 0,
          PrinterCallback.JobEvent.Timeout);
      return 1;

    case 2130706676:
      discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent i) {
          String action = i.getAction();
          if (action
              .equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {
            BluetoothDevice d = i.getParcelableExtra(
                BluetoothDevice.EXTRA_DEVICE);
            // Only devices that BluetoothUtil accepts as printers are reported, resolved through
            // getDeviceByNameAddress so known devices are reused.
            if (d != null && BluetoothUtil.isPrinterDevice(d))
              onDeviceDiscovery(
                  PrinterCallback.JobEvent.Info,
                  getDeviceByNameAddress(d.getName(),
                      d.getAddress()));
          } else if (action.equalsIgnoreCase(
              BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            bondMachine.gotoStateWithData(16777216, 0,
                PrinterCallback.JobEvent.Success);
          }
        }
      };
      IntentFilter filter = new IntentFilter();
      filter.addAction(BluetoothDevice.ACTION_FOUND);
      filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
      context.registerReceiver(discoveryReceiver, filter);
      // If the search cannot start, the state ends as Failed before Start is reported; otherwise
      // the search has 30 s.
      if (!BluetoothAdapter.getDefaultAdapter().startDiscovery()) {
        bondMachine.gotoStateWithData(16777216, 0,
            PrinterCallback.JobEvent.Failed);
        return 1;
      }
      // 通知搜索开始
      onDeviceDiscovery(PrinterCallback.JobEvent.Start, null);
      bondMachine.startTimeout(30000);
      return 1;

    default:
      // The same test as isBondEvent: another bond or discovery request ends this search and is
      // re-queued.
      if ((what & 0xf0000) == what) {
        bondMachine.gotoStateWithData(16777216, 0,
            PrinterCallback.JobEvent.Cancelled);
        return 2;
      }
      return 0;
    }
  }

  protected int filterBondEvent(int what, int arg1, Object data) {
    // Returning 0 passes every event on to the bond states; a non-zero result would stand for the
    // whole machine and skip them.
    return 0;
  }

  protected void onCancelMessage(Message msg) {
    if (log.isVerboseEnabled())
      log.verboseFormat("RenviVelAsync.onCancelMessage(%s)", msg.toString());
    // Tells the listener that a dropped request will not run, choosing the callback by message
    // kind: connect, discovery, pairing, parameter write or print.
    switch (msg.what) {
    case 4:
    case 16:
      if (msg.obj instanceof PrinterDevice)
        onConnStateChange(
            fillDevice((PrinterDevice) msg.obj),
            ConnectionState.Disconnected, "");
      break;

    case 131072:
      onDeviceDiscovery(PrinterCallback.JobEvent.Cancelled, null);
      break;

    case 65536:
      if (msg.obj instanceof BondRequest)
        onBondProgress(((BondRequest) msg.obj).device,
            PrinterCallback.JobEvent.Cancelled);
      break;

    case 1024:
      if (currentDevice != null)
        onSetParamProgress(currentDevice,
            PrinterCallback.JobEvent.Cancelled);
      break;

    case 256:
      if (currentDevice != null && msg.obj instanceof PrintJob)
        onPrintProgress(currentDevice, ((PrintJob) msg.obj).bitmap,
            PrintStage.PrintPageFail, PrinterCallback.PrinterStatus.Cancelled);
      break;
    default:
      break;
    }
  }

  protected void onBondStateChanged(BluetoothDevice device, int state) {
    switch (state) {
    case BluetoothDevice.BOND_NONE:
      // state is reused as a flag here: DeviceUnbonded is reported only if either machine consumed
      // the event.
      state = mainMachine.treatEvent(6291456, 0, device) != 0 ? 1 : 0;
      state = bondMachine.treatEvent(6291456, 0, device) != 0 ? 1 : state;
      if (state != 0)
        onAdapterProgress(AdapterState.DeviceUnbonded,
            getDeviceByNameAddress(device.getName(), device.getAddress()));
      break;
    case BluetoothDevice.BOND_BONDING:
      state = bondMachine.treatEvent(4194304, 0, device) != 0 ? 1 : 0;
      if (state != 0)
        onAdapterProgress(AdapterState.DeviceBonding,
            getDeviceByNameAddress(device.getName(), device.getAddress()));
      break;
    case BluetoothDevice.BOND_BONDED:
      state = bondMachine.treatEvent(5242880, 0, device) != 0 ? 1 : 0;
      if (state != 0)
        onAdapterProgress(AdapterState.DeviceBonded,
            getDeviceByNameAddress(device.getName(), device.getAddress()));
      break;
    // 10000 is not a bond-state constant; the receiver uses it to pass on a pairing request.
    case 10000: // 配对请求
      bondMachine.treatEvent(7340032, 0, device);
      break;
    }
  }

  @Override
  public void handleIntent(Intent i) {
    if (i == null)
      return;
    // Intents are only queued while attached; processMessage handles them as message 32.
    if (isAttached())
      sendMessageWithObject(32, i);
  }

  protected void onReaderLine(PacketReader reader, String line) {
    if (isCurrentReader(reader))
      onLine(line);
  }

  @Override
  protected void finish() {
    // Both machines are moved to state 0, which neither dispatcher handles, before being dropped.
    if (bondMachine != null) {
      bondMachine.gotoState(0);
      bondMachine = null;
    }
    if (mainMachine != null) {
      mainMachine.gotoState(0);
      mainMachine = null;
    }
    // The receiver must be unregistered before context is set to null below.
    if (stateReceiver != null) {
      context.unregisterReceiver(stateReceiver);
      stateReceiver = null;
    }
    synchronized (lock) {
      connState = ConnectionState.Disconnected;
      context = null;
      listener = null;
    }
    super.finish();
  }

  /**
   * Hook for text lines from the current reader; it does nothing here.
   */
  protected void onLine(String line) {
  }

  @Override
  protected boolean processMessage(Message m) {
    if (log.isVerboseEnabled())
      log.verboseFormat("handleMessage(0x%08X, %s)", m.what, m.toString());
    switch (m.what) {
    // A cancel takes on any masked kinds in eventMask, and the mask is cleared so later messages
    // are not masked.
    case 2:
      synchronized (lock) {
        m.arg1 = (m.arg1 | eventMask);
        eventMask = 0;
      }
      break;

    case 32:
      if (m.obj instanceof Intent) {
        final DiscoveredPrinter d = DiscoveredPrinter
            .fromIntent((Intent) m.obj);
        // Only type codes 1..63 are reported, 600 ms later, and the intent never reaches either
        // machine.
        if (d != null && d.typeCode > 0 && d.typeCode <= 63) {
          postDelayed(new Runnable() {
            @Override
            public void run() {
              onPrinterDiscovery(fillDevice(d.toDevice()), d);
            }
          }, 600);
        }
      }
      return true;

    default:
      // 被屏蔽的消息直接取消
      boolean masked;
      synchronized (lock) {
        masked = (eventMask & m.what) != 0;
      }
      if (masked) {
        onCancelMessage(m);
        return true;
      }
      break;
    }
    // A result of 0 for a socket message means no state took it, so the socket is closed rather
    // than left open.
    switch (mainMachine.treatEvent(m.what, m.arg1, m.obj)) {
    case 0:
      if (m.what == 8388608 && m.obj instanceof BluetoothSocket)
        BluetoothUtil.closeSocket((BluetoothSocket) m.obj);
      break;

    case 2: //return to queue.
      queueMessage(m);
      break;
    }
    return true;
  }

  // The close runs on the worker thread, so it never overlaps a write.
  protected void onReaderClosed(final PacketReader reader) {
    // The zero-delay post moves the check and the disconnect onto the worker's queue, and a reader
    // already replaced by the time it runs is ignored.
    postDelayed(new Runnable() {
      @Override
      public void run() {
        if (isCurrentReader(reader))
          disconnect();
      }
    }, 0);
  }

  // 以包为单位接收数据，然后解析
  protected void onReaderPacket(PacketReader reader, Packet c) {
    if (isCurrentReader(reader))
      parseResponse(c);
  }

  @Override
  protected void afterInit() {
    super.afterInit();
    // 打印机活动转换
    mainMachine = new EventMachine() {
      @Override
      protected void onStateChange(int from, int to) {
        log.verboseFormat("Main onStateChange(%s, %s)", stateName(from),
            stateName(to));
        super.onStateChange(from, to);
      }

      @Override
      public int handleEvent(int state, int what, int arg1, Object data) {
        return dispatchMain(state, what, arg1, data);
      }

      @Override
      public int treatEvent(int what, int arg1, Object data) {
        log.verboseFormat("Main treatEvent(%s, 0x%08X, %d, ..)", stateName(getState()),
            what, arg1);

        int rv = routeBondEvent(what, arg1, data);
        if (rv == 0)
          rv = super.treatEvent(what, arg1, data);
        return rv;
      }
    };
    // 蓝牙状态机。
    bondMachine = new EventMachine() {
      @Override
      protected void onStateChange(int from, int to) {
        log.verboseFormat("Bond onStateChange(%s, %s)", bondStateName(from),
            bondStateName(to));
        super.onStateChange(from, to);
      }

      @Override
      public int handleEvent(int state, int what, int arg1, Object data) {
        return dispatchBondEvent(state, what, arg1, data);
      }

      @Override
      public int treatEvent(int what, int arg1, Object data) {
        log.verboseFormat("Bond treatEvent(%s, 0x%08X, %d, ..)", bondStateName(
            getState()), what, arg1);

        int rv = filterBondEvent(what, arg1, data);
        if (rv == 0)
          rv = super.treatEvent(what, arg1, data);
        return rv;
      }
    };
    // Both machines start in their idle states: ms_disconnected and bs_idle.
    mainMachine.gotoState(16777216);
    bondMachine.gotoState(16777216);
    stateReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context ctx, Intent i) {

        if (i.getAction().equalsIgnoreCase(
            BluetoothAdapter.ACTION_STATE_CHANGED)) {
          int state = i.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
          switch (state) {
          // STATE_OFF is only logged; the turning-off broadcast is what moves the machines.
          case BluetoothAdapter.STATE_OFF:
            log.debug("BluetoothAdapter.STATE_OFF");
            break;
          case BluetoothAdapter.STATE_ON:
            log.debug("BluetoothAdapter.STATE_ON");
            handleAdapterState(state);
            break;
          case BluetoothAdapter.STATE_TURNING_ON:
            log.debug("BluetoothAdapter.STATE_TURNING_ON");
            handleAdapterState(state);
            break;
          case BluetoothAdapter.STATE_TURNING_OFF:
            log.debug("BluetoothAdapter.STATE_TURNING_OFF");
            handleAdapterState(state);
            break;
          }
        } else if (i.getAction()
            .equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
          BluetoothDevice device = i.getParcelableExtra(
              BluetoothDevice.EXTRA_DEVICE);
          int state = i.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
          switch (state) {
          case BluetoothDevice.BOND_NONE:
            log.debug("BluetoothDevice.BOND_NONE " +
                device.toString());
            break;
          case BluetoothDevice.BOND_BONDING:
            log.debug("BluetoothDevice.BOND_BONDING " +
                device.toString());
            break;
          case BluetoothDevice.BOND_BONDED:
            log.debug("BluetoothDevice.BOND_BONDED " +
                device.toString());
            break;
          // Bond states other than the three shown are ignored.
          default:
            return;
          }
          onBondStateChanged(device, state);
        } else if (i.getAction().equalsIgnoreCase(
            BluetoothDevice.ACTION_PAIRING_REQUEST)) {
          BluetoothDevice device = i.getParcelableExtra(
              BluetoothDevice.EXTRA_DEVICE);
          log.debug("BluetoothDevice.ACTION_PAIRING_REQUEST " +
              device.toString());
          onBondStateChanged(device, 10000);
        }
      }
    };
    IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
    // Registration uses context, so afterInit needs the context set.
    context.registerReceiver(stateReceiver, filter);
    // Feeds the current adapter state once, so machines start knowing whether the adapter is on.
    handleAdapterState(BluetoothUtil.isAdapterEnabled() ?
        BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
  }

  protected int dispatchMain(int state, int what, int arg1, Object data) {
    int rv = 0;
    // Any state not listed, such as ms___check, returns 0.
    switch (state) {
    case 16777216: // ms_disconnected
      rv = treatDisconnected(state, what, arg1, data);
      break;

    case 33554432: // ms_pending
      rv = treatPending(state, what, arg1, data);
      break;

    case 268435456: // ms_connecting
      rv = treatConnectingState(state, what, arg1, data);
      break;

    case 268500992: // ms___bonding
      rv = treatBondingState(state, what, arg1, data);
      break;

    case 268632064: // ms___connecting
      rv = treatSocketOpen(state, what, arg1, data);
      break;

    case 268697600: // ms___initparam
      rv = treatInitParam(state, what, arg1, data);
      break;

    case 536870912: // ms_connected
      rv = treatConnected(state, what, arg1, data);
      break;

    case 536936448: // ms___idle
      rv = treatIdleConnected(state, what, arg1, data);
      break;

    case 537919744: // ms_____checking
      rv = treatChecking(state, what, arg1, data);
      break;

    case 537920000: // ms_____check_ok_pending
      rv = treatCheckDone(state, what, arg1, data);
      break;

    case 537985024: // ms___print
      rv = treatPrint(state, what, arg1, data);
      break;

    case 537985280: // ms_____prt_prepare
      rv = treatPrintPrepare(state, what, arg1, data);
      break;

    case 537989376: // ms_____prt_send_data
      rv = treatPrintSend(state, what, arg1, data);
      break;

    case 537989632: // ms_____prt_waitbuffer
      rv = treatPrintWaitBuffer(state, what, arg1, data);
      break;

    case 537993472: // ms_____prt_waitfinish
      rv = treatPrintWaitFinish(state, what, arg1, data);
      break;

    case 539033600: // ms___getparam
      rv = treatGetParam(state, what, arg1, data);
      break;

    case 539099136: // ms___setparam
      rv = treatSetParam(state, what, arg1, data);
      break;
    }
    return rv;
  }

  /**
   * After a check has flushed a command, this state gives it 100 ms to arrive. A print, parameter
   * read or parameter write moves on with its arg and data; otherwise the timeout returns to idle.
   */
  protected int treatCheckDone(int state, int what, int arg1, Object data) {
    switch (what) {
    case 256:
      mainMachine.gotoStateWithData(537985280, arg1, data);
      return 1;

    case 512:
      mainMachine.gotoStateWithData(539033600, arg1, data);
      return 1;

    case 1024:
      mainMachine.gotoStateWithData(539099136, arg1, data);
      return 1;

    case 2130706673:
      mainMachine.startTimeout(100);
      return 0;

    case 2130706674:
      mainMachine.cancelTimeout();
      return 0;

    case 2130706675: // 超时跳到ms___idle，避免卡在这
      mainMachine.gotoState(536936448);
      return 1;
    }
    return 0;
  }

  // 验证当前连接的设备可用
  protected int treatChecking(int state, int what, int arg1, Object data) {
    switch (what) {
    case 2130706673:
      // entryArg records why checking began; 4 means a connect request for the device already
      // connected.
      mainMachine.entryArg = arg1;
      // T10 is asked for writable space with 3 s to answer, and failing to send drops to pending.
      // Other models get an answer posted at once, with no round trip.
      if (currentDevice.getModel() == PrinterModel.T10) {
        if (queryWritable())
          mainMachine.startTimeout(3000);
        else
          mainMachine.gotoState(33554432);
      } else
        sendEmptyMessage(268435456);
      break;

    case 2130706675:
      mainMachine.gotoState(33554432);
      return 1;
    case 2130706674:
      mainMachine.cancelTimeout();
      break;

    case 268435456: // 设备应答
      // A connect request reports Connected2, which always reaches the listener, and returns to
      // idle. Otherwise deferred commands (mask 65535) are re-posted, and the state waits in
      // check_ok_pending if any exist.
      if (mainMachine.entryArg == 4) {
        // 连接回调
        setConnState(ConnectionState.Connected2);
      } else {
        if (flushMessages(65535) > 0) {
          mainMachine.gotoState(537920000);
          return 1;
        }
      }
      mainMachine.gotoState(536936448);
      return 1;
    default:
      // Commands (0xff00 kinds) that arrive mid-check are re-queued with 2.
      if ((what & 0xff00) == what)
        return 2;
    }
    return 0;
  }

  protected int treatPrintPrepare(int state, int what, int arg1, Object data) {
    switch (what) {
    case 2130706673: {
      PrinterCallback.PrinterStatus error;
      if (!(data instanceof PrintJob))
        error = PrinterCallback.PrinterStatus.ErrorJob;
      else {
        PrintJob job = (PrintJob) data;
        pageBitmap = job.bitmap;
        // Copies come from PRINT_COPIES, default 1, with values below 1 raised to 1. copyIndex -1
        // makes the first chunk write report copy 1.
        copyCount = (job.options == null ? 1 :
            job.options.getInt("PRINT_COPIES", 1));
        if (copyCount < 1)
          copyCount = 1;
        copyIndex = -1;
        onPrintProgress(currentDevice, pageBitmap,
            PrintStage.PrintPageStart, ++pageIndex);
        printSession = currentDevice.getModel() == PrinterModel.T10 ?
            new T10Session(this.params) : new T20Session(
            this.params);
        // Both prepare and a first chunk are needed. Other models post an answer at once; T10
        // queries status with 3 s to reply. queryStatus returns true on failure, so a failed query
        // falls through to Other.
        if (printSession.prepare(pageBitmap, job.options,
            pageIndex, pageCount)
            && (pendingBuffer = printSession.firstChunk()) != null) {
          if (currentDevice.getModel() != PrinterModel.T10) {
            sendEmptyMessage(268435456);
            break;
          }
          if (!queryStatus(false)) {
            mainMachine.startTimeout(3000);
            break;
          }
        }
        error = PrinterCallback.PrinterStatus.Other;
      }
      reportError(error);
      break;
    }
    case 2130706675:
      reportError(PrinterCallback.PrinterStatus.Timeout);
      return 1;

    case 2130706674:
      mainMachine.cancelTimeout();
      mainMachine.cancelTick();
      break;

    case 2130706676:
      if (!reportStatus(printerStatus))
        reportError(PrinterCallback.PrinterStatus.Other);
      return 1;

    // While the printer is not ready, voltage is low or the head is hot, status is queried again
    // with a 3 s timeout and a 5 s tick set only once. Any other state that is not an error moves
    // to prt_waitbuffer.
    case 268435456:
      switch (printerStatus) {
      case KMIP_ENVNOTREADY:
      case P_VOLTOOLOW:
      case P_TPHTOOHOT:
        if (queryStatus(false))
          reportError(PrinterCallback.PrinterStatus.Other);
        else {
          mainMachine.startTimeout(3000);
          if (!mainMachine.isTickScheduled())
            mainMachine.scheduleTick(5000);
        }
        break;
      default:
        if (!reportStatus(printerStatus))
          mainMachine.gotoState(537989632);
        break;
      }
      return 1;
    default:
      break;
    }
    return 0;
  }

  protected int treatPrintSend(int state, int what, int arg1, Object data) {
    switch (what) {
    case 2130706673:
    case 2130706676:
      // A null pendingBuffer means every chunk of this copy has been written, so the page waits
      // for completion.
      if (pendingBuffer == null)
        mainMachine.gotoState(537993472);
      else {
        switch (currentDevice.getModel()) {
        case T10:
          // On T10 a chunk larger than the reported free space waits in prt_waitbuffer. It is
          // written once that state returns here with enough space.
          if (pendingBuffer.getLength() > bufferSpace) {
            mainMachine.gotoState(537989632);
            return 0;
          }
          break;
        default:
          break;
        }
        // Negating copyIndex reports the copy number and marks it reported: -2 becomes 2.
        if (copyIndex < 0)
          onPrintProgress(currentDevice, pageBitmap,
              PrintStage.PrintCopyStart, copyIndex = -copyIndex);
        if (!writeBuffer(pendingBuffer))
          reportError(PrinterCallback.PrinterStatus.Other);
        else {
          // Free space is reduced locally: with 2048 free, a 1500-byte chunk leaves 548, so a
          // following 1000-byte chunk sends T10 to prt_waitbuffer. The 0 ms tick comes back here
          // for the next chunk.
          bufferSpace -= pendingBuffer.getLength();
          pendingBuffer = printSession.nextChunk(pendingBuffer);
          mainMachine.scheduleTick(0);
        }
      }
      break;
    case 2130706674:
      mainMachine.cancelTick();
    }
    return 0;
  }

  protected int treatPrintWaitBuffer(int state, int what, int arg1, Object data) {
    switch (what) {
    case 2130706673:
    case 268435456: // 检测状态是否变化，或缓冲区可用
      // The next chunk is sent only once status is ready and, on T10, bufferSpace covers it;
      // otherwise this is checked again every 10 ms.
      if (printerStatus != PrinterState.P_IsReady ||
          currentDevice.getModel() == PrinterModel.T10 && bufferSpace < pendingBuffer.getLength())
        mainMachine.scheduleTick(10);
      else
        mainMachine.gotoState(537989376);
      break;

    case 2130706675:
      reportError(PrinterCallback.PrinterStatus.Timeout);
      return 1;

    case 2130706676:
      // On T10, a new buffer query is sent with 3 s to answer; other models only wait on status.
      if (currentDevice.getModel() == PrinterModel.T10) {
        if (queryWritable())
          mainMachine.startTimeout(3000);
        else
          reportError(PrinterCallback.PrinterStatus.Other);
      }
      return 1;

    case 2130706674:
      mainMachine.cancelTimeout();
      mainMachine.cancelTick();
      break;
    default:
      break;
    }
    return 0;
  }

  protected int treatPrintWaitFinish(int state, int what, int arg1, Object data) {
    switch (what) {
    case 268435456:
      // Not-ready, low-voltage and hot states poll every 200 ms and set a 10 s deadline once.
      // Printing and rotating poll every 200 ms and drop the deadline, so a page that is still
      // moving never times out.
      switch (printerStatus) {
      case KMIP_ENVNOTREADY:
      case P_VOLTOOLOW:
      case P_TPHTOOHOT:
        mainMachine.cancelTimeout();
        mainMachine.scheduleTick(200);
        if (!mainMachine.isFinishScheduled())
          mainMachine.scheduleFinish(10000);
        break;
      case P_IsPrinting:
      case P_IsRotating:
        mainMachine.cancelTimeout();
        mainMachine.scheduleTick(200);
        mainMachine.cancelFinish();
        break;
      default:
        // With no error, T10 reports the page printed. When all copies are done, the page finishes
        // and returns to idle. Otherwise the first chunk is rebuilt, and copyIndex goes from 1 to
        // -2 so the next send reports copy 2.
        if (!reportStatus(printerStatus)) {
          if (currentDevice.getModel() == PrinterModel.T10)
            onPrintProgress(currentDevice, pageBitmap,
                PrintStage.PrintPageSuccess, pageIndex);
          if (copyIndex >= copyCount) {
            onPrintProgress(currentDevice, pageBitmap,
                PrintStage.PrintPageFinish, pageIndex);
            mainMachine.gotoState(536936448);
            break;
          }
          if ((pendingBuffer = printSession.firstChunk()) == null) {
            reportError(PrinterCallback.PrinterStatus.Other);
            break;
          }
          // 开始下一份
          copyIndex = -(copyIndex + 1);
          mainMachine.gotoState(537989632);
        }
        break;
      }
      return 1;

    case 2130706677:
      // Ends the page the same way when all copies are done; otherwise the current status is
      // reported as an error, or Other.
      if (copyIndex >= copyCount) {
        onPrintProgress(currentDevice, pageBitmap,
            PrintStage.PrintPageFinish, pageIndex);
        mainMachine.gotoState(536936448);
      } else if (!reportStatus(printerStatus)) {
        reportError(PrinterCallback.PrinterStatus.Other);
      }
      return 1;

    case 2130706675:
      reportError(PrinterCallback.PrinterStatus.Timeout);
      return 1;

    case 2130706676:
      // T10 queries status and gives 3 s for a reply; other models post an answer at once.
      if (currentDevice.getModel() == PrinterModel.T10) {
        if (queryStatus(false))
          reportError(PrinterCallback.PrinterStatus.Other);
        else
          mainMachine.startTimeout(3000);
      } else
        sendEmptyMessage(268435456);
      return 1;

    case 2130706673:
      mainMachine.scheduleTick(10);
      break;

    case 2130706674:
      mainMachine.cancelTimeout();
      mainMachine.cancelTick();
      mainMachine.cancelFinish();
      break;
    default:
      break;
    }
    return 0;
  }

  protected int treatBondingState(int state, int what, int arg1, Object data) {
    switch (what) {
    // The bond machine posts 5242880 when it leaves pairing: arg1 1 opens the socket, 0 drops to
    // pending.
    case 5242880:
      if (arg1 != 0)
        mainMachine.gotoState(268632064);
      else
        mainMachine.gotoState(33554432);
      return 1;

    case 2130706673:
      // The 65 s timeout is longer than the 60 s pairing timeout in treatBondingEvent.
      requestBondByAddress(currentDevice.getAddress());
      mainMachine.startTimeout(65000);
      break;

    case 2130706674:
      mainMachine.cancelTimeout();
      // Leaving this state sends the bond machine back to idle if it is still pairing this device.
      if (isBondingDevice())
        bondMachine.gotoState(16777216);
      break;

    case 2130706675:
      mainMachine.gotoState(33554432);
      return 1;

    default:
      break;
    }
    return 0;
  }

  protected int treatSocketOpen(int state, int what, int arg1, Object data) {
    switch (what) {
    case 8388608:
      InputStream in = null;
      OutputStream out = null;
      // A missing socket or streams drop to pending to retry. Otherwise the streams are kept, and
      // bufferSpace is reset so T10 must report space before the first chunk fits.
      if (!(data instanceof BluetoothSocket))
        mainMachine.gotoState(33554432);
      else {
        BluetoothSocket sock = (BluetoothSocket) data;
        try {
          in = sock.getInputStream();
          out = sock.getOutputStream();
        } catch (IOException e) {
          e.printStackTrace();
        }
        if (in == null || out == null)
          mainMachine.gotoState(33554432);
        else {
          this.socket = sock;
          this.input = in;
          this.output = out;
          bufferSpace = 0;
          // A new reader is published under the lock, which makes isCurrentReader reject callbacks
          // from any earlier reader.
          synchronized (lock) {
            reader = new PacketReader(input) {
              @Override
              protected void onStreamClosed() {
                onReaderClosed(this);
              }

              @Override
              protected void onTextLine(String s) {
                onReaderLine(this, s);
              }

              @Override
              protected void onPacketReceived(Packet c) {
                onReaderPacket(this, c);
              }
            };
          }
          mainMachine.gotoState(268697600);
        }
      }
      return 1;

    case 2130706673:
      mainMachine.scheduleTick(10);
      break;

    case 2130706675:
      mainMachine.gotoState(33554432);
      return 1;

    case 2130706674:
      mainMachine.cancelTimeout();
      mainMachine.cancelTick();
      // Clearing worker tells a still-running connectSocket to stop and close any socket it opens
      // late.
      synchronized (lock) {
        worker = null;
      }
      break;

    case 2130706676:
      // 发起连接，切到另外一个线程
      Thread th = new Thread(() -> connectSocket());
      synchronized (lock) {
        worker = th;
      }
      th.start();
      mainMachine.startTimeout(10000);
      return 1;

    default:
      break;
    }
    return 0;
  }

  protected int treatGetParam(int state, int what, int arg1, Object data) {
    switch (what) {
    case 2:
      // Only a cancel carrying the read bit 0x200 ends the read; it then returns to idle.
      if ((arg1 & 0x200) == 0)
        return 0;
      break;

    case 268435456:
      applyParams();
      break;

    case 2130706673:
      // Replies fill a fresh copy of params, so applyParams reports only what changed. A failed
      // send returns to idle at once, otherwise there are 3 s for an answer.
      synchronized (lock) {
        pendingParams = params.clone();
      }
      if (!sendPrintParams()) {
        mainMachine.gotoState(536936448);
        return 0;
      }
      mainMachine.startTimeout(3000);
      return 0;

    case 2130706674:
      mainMachine.cancelTimeout();
      return 0;

    case 2130706675:
      break;

    default:
      return 0;
    }
    mainMachine.gotoState(536936448);
    return 1;
  }

  protected int treatIdleConnected(int state, int what, int arg1, Object data) {
    switch (what) {
    case 4:
      // A connect for the current device is checked (entryArg 4) and consumed with 3. A different
      // device disconnects this one, and the request is re-queued with 2 so the disconnected state
      // connects it.
      if (data instanceof PrinterDevice) {
        PrinterDevice d = getConnectedDevice();
        if (d != null) {
          if (d.equals((PrinterDevice) data)) {
            mainMachine.gotoStateWithArg(537919744, what);
            return 3;
          }
          mainMachine.gotoState(16777216);
          return 2;
        }
      }
      return 4;

    case 268435456:
      // An unprompted answer passes the current printerStatus to the listener.
      onPrinterStateChange(currentDevice, printerStatus, null);
      return 1;

    case 2130706676:
      flushMessages(65535);
      return 1;

    case 2130706673:
      mainMachine.scheduleTick(10);
      break;

    case 2130706674:
      mainMachine.cancelTick();
      break;

    default:
      // A command starts a check and is re-queued with 2; the check then re-posts it.
      if ((what & 0xff00) == what) {
        mainMachine.gotoStateWithArg(537919744, what);
        return 2;
      }
      break;
    }
    return 0;
  }

  // 检测打印机状态
  protected boolean queryStatus(boolean queryCover) {
    // Returns true when building or writing fails, so callers read false as sent. T10 asks for
    // status with a cover flag plus buffer space (119); other models ask for realtime status.
    printerStatus = PrinterState.KMIP_ENVNOTREADY;
    CommandBuffer c = new CommandBuffer();
    switch (currentDevice.getModel()) {
    case T10:
      if (!c.appendQueryArg((byte) 0x70, (byte) (queryCover ? 1 : 0)))
        return true;
      if (!c.appendQuery((byte) 119))
        return true;
      break;

    default:
      if (!c.appendRealtime((byte) 0, PrintParamCommands.REALTIME_STATUS_1))
        return true;
      break;
    }
    return !writeBuffer(c);
  }

  protected int treatInitParam(int state, int what, int arg1, Object data) {
    switch (what) {
    case 268435456:
      Logger.logPlain("收到打印机应答->转Ready");
      applyParams();
      mainMachine.gotoState(536936448);
      return 1;

    // Replies fill a fresh copy of params. There are 3 s for the printer's first answer, and a 10
    // ms tick is scheduled.
    case 2130706673:
      synchronized (lock) {
        pendingParams = params.clone();
      }
      mainMachine.startTimeout(3000);
      mainMachine.scheduleTick(10);
      break;

    // No answer, or a failed send, closes the socket and returns to ms_disconnected instead of
    // pending, so there is no automatic retry.
    case 2130706675:
      Logger.logPlain("超时，未收到应答");
      disconnect();
      mainMachine.gotoState(16777216);
      return 1;

    case 2130706674:
      mainMachine.cancelTimeout();
      mainMachine.cancelTick();
      break;

    case 2130706676:
      Logger.logPlain("发送打印机初始化指令：询问状态，及其他");
      if (!sendPrintParams()) {
        disconnect();
        mainMachine.gotoState(16777216);
      }
      return 1;
    }
    return 0;
  }

  protected boolean sendPrintParams() {
    CommandBuffer c = new CommandBuffer();
    // T10 gets its init query sequence; other models get a realtime status request.
    switch (currentDevice.getModel()) {
    case T10:
      log.verbose("发T10打印参数");
      if (!SettingsCommands.checkInitSequence(c))
        return false;
      break;
    default:
      log.verbose("发T20打印参数");
      if (!PrintParamCommands.checkRealtimeStatus(c))
        return false;
      break;
    }
    return writeBuffer(c);
  }

  protected int treatPrint(int state, int what, int arg1, Object data) {
    switch (what) {
    // A cancel carrying the print bit 0x100 fails the page as Cancelled.
    case 2:
      if ((arg1 & 0x100) != 0) {
        reportError(PrinterCallback.PrinterStatus.Cancelled);
        return 1;
      }
      break;

    // Leaving any print sub-state clears the page, session and chunk, so a later job starts clean.
    case 2130706674:
      pageBitmap = null;
      printSession = null;
      pendingBuffer = null;
      copyCount = 0;
      break;

    // 9437184 is posted by disconnect; a page fails only if it names the connected device.
    case 9437184:
      if (isConnectedDevice(data))
        reportError(PrinterCallback.PrinterStatus.Other);
      break;

    case 8:
    case 3145728:
      reportError(PrinterCallback.PrinterStatus.Cancelled);
      break;
    default:
      break;
    }
    return 0;
  }

  // 关闭打印机
  protected void disconnect() {
    // Does nothing without a socket. The device is resolved before closing, because its address
    // comes from the socket. Setting reader to null makes its later callbacks stale, and 9437184
    // lets the current state react.
    synchronized (lock) {
      if (socket != null) {
        log.verbose("要求关闭打印机");
        PrinterDevice device = getDeviceByAddress(socket
            .getRemoteDevice().getAddress());
        BluetoothUtil.closeSocket(socket);
        socket = null;
        input = null;
        output = null;
        reader = null;
        sendMessageWithObject(9437184, device);
      }
    }
  }

  protected int treatSetParam(int state, int what, int arg1, Object data) {
    switch (what) {
    case 2130706673:
      // Start and a 3 s timeout follow a successful write. A failed write reports Failed, but only
      // for a Bundle, and every failure path returns to idle.
      if (data instanceof Bundle) {
        if (sendParams((Bundle) data)) {
          onSetParamProgress(currentDevice,
              PrinterCallback.JobEvent.Start);
          mainMachine.startTimeout(3000);
          break;
        }
        onSetParamProgress(currentDevice, PrinterCallback.JobEvent.Failed);
      }
      mainMachine.gotoState(536936448);
      break;
    case 2130706675:
      onSetParamProgress(currentDevice,
          PrinterCallback.JobEvent.Timeout);
      mainMachine.gotoState(536936448);
      return 1;

    case 268435456:
      // A successful write moves to ms___getparam, so the new values are read back and reported.
      onSetParamProgress(currentDevice,
          PrinterCallback.JobEvent.Success);
      mainMachine.gotoState(539033600);
      return 1;

    case 2130706674:
      mainMachine.cancelTimeout();
      break;

    case 8:
    case 3145728:
      onSetParamProgress(currentDevice,
          PrinterCallback.JobEvent.Cancelled);
      break;

    case 9437184:
      if (isConnectedDevice(data))
        onSetParamProgress(currentDevice,
            PrinterCallback.JobEvent.Failed);
      break;
    case 2:
      // Only a cancel carrying the write bit 0x400 reports Cancelled.
      if ((arg1 & 0x400) != 0) {
        onSetParamProgress(currentDevice,
            PrinterCallback.JobEvent.Cancelled);
        return 1;
      }
    }
    return 0;
  }

  protected int treatConnected(int state, int what, int arg1, Object data) {
    switch (what) {
    case 4:
      return 1;

    // A disconnect request or the adapter turning off goes to ms_disconnected, and leaving this
    // state closes the socket.
    case 8:
    case 3145728:
      mainMachine.gotoState(16777216);
      return 1;

    // A reconnect request drops the link and is re-queued with 2, so the disconnected state
    // handles it.
    case 16:
      mainMachine.gotoState(16777216);
      return 2;

    case 9437184:
      if (isConnectedDevice(data)) {
        // When the link drops, the state goes to pending, which retries on its schedule.
        mainMachine.gotoState(33554432);
        return 1;
      }
      return 0;

    case 2130706673:
      // Entering reports Connected and resets the retry count.
      setConnState(ConnectionState.Connected);
      retryCount = 0;
      break;

    case 2130706674:
      disconnect();
      break;

    default:
      if ((what & 0xff00) == what)
        return 2;

    }
    return 0;
  }

  // 取消队列中指定类型的消息
  protected void discardMessages(int mask) {
    // Walking backward keeps removal from skipping entries. Each removed message gets its cancel
    // callback.
    if (queuedMessages != null) {
      for (int i = queuedMessages.size() - 1; i >= 0; i--) {
        Message msg = queuedMessages.get(i);
        if ((msg.what & mask) != 0) {
          queuedMessages.remove(i);
          onCancelMessage(msg);
        }
      }
      if (queuedMessages.size() <= 0)
        queuedMessages = null;
    }
  }

  protected int treatConnectingState(int state, int what, int arg1, Object data) {
    switch (what) {
    case 2:
      // The mask 0x14 covers the connect kinds 4 and 16.
      if ((arg1 & 0x14) != 0)
        mainMachine.gotoState(16777216);
      return 1;

    case 4:
      if (data instanceof PrinterDevice) {
        synchronized (lock) {
          // A connect for the device already connecting is consumed. Another device drops to
          // pending, and the request is re-queued with 2.
          if (currentDevice.equals((PrinterDevice) data))
            return 3;
        }
        mainMachine.gotoState(33554432);
        return 2;
      }
      return 4;

    case 8:
    case 3145728:
      disconnect();
      mainMachine.gotoState(16777216);
      return 1;

    case 9437184:
      if (isConnectedDevice(data)) {
        mainMachine.gotoState(33554432);
        return 1;
      }
      break;

    case 2130706673:
      synchronized (lock) {
        // Parameters left from another address are replaced by defaults stamped with this device's
        // address, type and name. arg1 1 marks a reconnect, which is not reported as Connecting.
        if (!currentDevice.hasAddress(params.address)) {
          params = PrinterCommand.DEFAULT_PARAMS.clone();
          params.address = currentDevice.getAddress();
          params.deviceType = currentDevice.getType().ordinal();
          params.name = currentDevice.getName();
        }
      }
      if (arg1 != 1)
        setConnState(ConnectionState.Connecting);
      break;
    default:
      if ((what & 0xff00) == what)
        return 2;
      break;
    }
    return 0;
  }

  // 断开状态
  protected int treatDisconnected(int state, int what, int arg1, Object data) {
    switch (what) {
    case 4:
    case 16:
      if (!(data instanceof PrinterDevice))
        return 4;
      synchronized (lock) {
        // Defaults replace old parameters. The bonding state gets arg 1 only for a reconnect (16
        // with non-zero arg1); any other request gets 0.
        currentDevice = fillDevice((PrinterDevice) data);
        params = PrinterCommand.DEFAULT_PARAMS.clone();
      }
      mainMachine.gotoStateWithArg(268500992,
          what != 16 || arg1 == 0 ? 0 : 1);
      return 3;

    case 256:
      // Print and parameter-write requests fail at once as disconnected.
      if (currentDevice != null && data instanceof PrintJob)
        onPrintProgress(currentDevice, ((PrintJob) data).bitmap,
            PrintStage.PrintPageFail, PrinterCallback.PrinterStatus.Disconnected);
      return 4;

    case 1024:
      if (currentDevice != null)
        onSetParamProgress(currentDevice,
            PrinterCallback.JobEvent.Failed);
      return 4;

    // Deferred commands are re-posted so they are failed here rather than left waiting.
    case 2130706676:
      flushMessages(65535);
      return 1;

    case 2130706673:
      // Entering reports Disconnected and clears the device and retry count.
      setConnState(ConnectionState.Disconnected);
      currentDevice = null;
      retryCount = 0;
      mainMachine.scheduleTick(10);
      break;

    case 2130706674:
      mainMachine.cancelTick();
      break;
    }
    return 0;
  }

  // 把状态能够匹配的错误反馈出去
  protected boolean reportStatus(PrinterState status) {
    // Ordinals up to KMIP_ENVNOTREADY are not errors and return false. Higher ones map to an error
    // by ordinal, for example 3 to NoPaper, and unlisted ordinals map to Other.
    if (status.ordinal() <= PrinterState.KMIP_ENVNOTREADY
        .ordinal())
      return false;
    PrinterCallback.PrinterStatus ret;
    switch (status.ordinal()) {
    case 3:
      ret = PrinterCallback.PrinterStatus.NoPaper;
      break;
    case 4:
      ret = PrinterCallback.PrinterStatus.VolTooLow;
      break;
    case 5:
      ret = PrinterCallback.PrinterStatus.VolTooHigh;
      break;
    case 6:
      ret = PrinterCallback.PrinterStatus.TphNotFound;
      break;
    case 7:
      ret = PrinterCallback.PrinterStatus.TphTooHot;
      break;
    case 8:
      ret = PrinterCallback.PrinterStatus.CoverOpened;
      break;
    case 9:
      ret = PrinterCallback.PrinterStatus.TphOpened;
      break;
    default:
      ret = PrinterCallback.PrinterStatus.Other;
      break;
    }
    if (ret == null)
      return false;
    reportError(ret);
    return true;
  }

  // 等待重连
  protected int treatPending(int state, int what, int arg1, Object data) {
    switch (what) {
    case 2:
      // The mask 0x14 covers the connect kinds 4 and 16; such a cancel gives up waiting.
      if ((arg1 & 0x14) == 0)
        return 0;
      mainMachine.gotoState(16777216);
      return 3;

    case 4:
    case 16:
      if (data instanceof PrinterDevice) {
        synchronized (lock) {
          currentDevice = fillDevice((PrinterDevice) data);
          params = PrinterCommand.DEFAULT_PARAMS.clone();
        }
        mainMachine.gotoStateWithArg(268500992,
            what == 16 && arg1 != 0 ? 1 : 0);
        return 3;
      }
      return 4;

    case 8:
    case 3145728:
      mainMachine.gotoState(16777216);
      return 3;

    case 2130706673:
      setConnState(ConnectionState.Disconnected);
      // While discovery runs, this only checks again each second.
      if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
        mainMachine.scheduleTick(1000);
        return 0;
      }
      // With deferred commands, retries come every second; on a third failure the commands are
      // cancelled and the count restarts. Without commands, retries back off by RETRY_DELAYS: 2,
      // 5, 11, 23 and 47 s, after which no tick is scheduled.
      if (hasPendingMessage(65280)) {
        if (retryCount >= 3) {
          discardMessages(65280);
          mainMachine.scheduleTick(1000);
          retryCount = 0;
          return 0;
        }
        mainMachine.scheduleTick(1000);
      } else {
        if (retryCount >= RETRY_DELAYS.length)
          return 0;
        mainMachine.scheduleTick(RETRY_DELAYS[retryCount] * 1000);
      }
      retryCount++;
      return 0;

    case 2130706676:
      // Reconnects with the reconnect flag unless discovery is running.
      if (!BluetoothAdapter.getDefaultAdapter().isDiscovering())
        connectPending(true);
      else
        mainMachine.scheduleTick(1000);
      return 1;

    case 2130706674:
      mainMachine.cancelTick();
      return 0;

    default:
      if ((what & 0xff00) == what) {
        // If a reconnect can be posted, the command is re-queued with 2; otherwise the job fails
        // as disconnected.
        synchronized (lock) {
          if (pendingDevice != null && connect())
            return 2;
        }
        PrinterDevice d = getConnectedDevice();
        if (d != null) {
          switch (what) {
          case 256:
            if (data instanceof PrintJob) {
              onPrintProgress(d, ((PrintJob) data).bitmap,
                  PrintStage.PrintPageFail,
                  PrinterCallback.PrinterStatus.Disconnected);
            }
            break;
          case 1024:
            onSetParamProgress(d,
                PrinterCallback.JobEvent.Failed);
          }
        }
        return 4;
      }
      break;
    }
    return 0;
  }

  // 发起配对，pin默认是0000
  public void requestBondByAddress(String address) {
    requestBond(address, "0000");
  }

  // 把配对相关的事件转给bond状态机
  protected int routeBondEvent(int what, int arg, Object object) {
    if (what != 2) {
      if (isBondEvent(what))
        return bondMachine.treatEvent(what, arg, object);
    } else {
      // Queued messages of the cancelled kinds are dropped first. The cancel goes to the bond
      // machine only if its mask has bond bits, and 0 is returned so main states still see it.
      discardMessages(arg);
      if ((arg & 0xf0000) != 0)
        bondMachine.treatEvent(what, arg, object);
    }
    return 0; // 主线程继续处理
  }

  // 发起配对
  public void requestBond(String address, String pin) {
    if (TextUtils.isEmpty(address))
      return;
    // The request is posted as 65536 only while attached.
    if (isAttached())
      sendMessageWithObject(65536,
          new BondRequest(address, pin));
  }

  protected void reportError(PrinterCallback.PrinterStatus error) {
    // A page failure is reported only while a page is active. The state always returns to idle,
    // where leaving print clears the page.
    if (pageBitmap != null)
      onPrintProgress(currentDevice, pageBitmap,
          PrintStage.PrintPageFail, error);
    mainMachine.gotoState(536936448);
  }

  public boolean connectDevice(PrinterDevice device) {
    if (device != null && device.isValid()) {
      if (!isAttached())
        return false;
      synchronized (lock) {
        // pendingDevice is remembered, so connect and the retries in ms_pending can reach this
        // device again.
        this.pendingDevice = device;
      }
      return sendMessageWithObject(4, device);
    }
    return false;
  }

  // 把队列中指定的消息重新投递，返回数量
  protected int flushMessages(int mask) {
    if (queuedMessages == null)
      return 0;
    int n = 0;
    // Walking backward and putting each match at the front keeps the original order: [A, B] puts B
    // at the front, then A ahead of it.
    for (int i = queuedMessages.size() - 1; i >= 0; i--) {
      Message msg = queuedMessages.get(i);
      if ((msg.what & mask) != 0) {
        queuedMessages.remove(i);
        enqueueMessageAtFront(msg);
        n++;
      }
    }
    if (queuedMessages.size() <= 0)
      queuedMessages = null;
    return n;
  }

  @Override
  public void onAdapterProgress(AdapterState state, Object object) {
    // Each callback below logs, traces, then forwards only while attached.
    log.verboseFormat("onAdapterProgress(%s, %s)", state, object);
    Tracer.trace("ADAPTERPROGRESS");
    PrinterListener l = getListener();
    if (l != null)
      l.onAdapterProgress(state, object);
  }

  @Override
  public void onBondProgress(PrinterDevice device, PrinterCallback.JobEvent state) {
    log.verboseFormat("onBondProgress(%s, %s)", device, state);
    Tracer.trace("BONDPROGRESS");
    PrinterListener l = getListener();
    if (l != null)
      l.onBondProgress(device, state);
  }

  @Override
  public void onConnStateChange(PrinterDevice device, ConnectionState state, Object tag) {
    log.verboseFormat("onStateChange(%s, %s)", device, state);
    notifier.reset();
    // The state is stored on the device object before the listener is told.
    device.setConnectionState(state);
    Tracer.trace("CONNCHANGE:" + state);
    PrinterListener l = getListener();
    if (l != null)
      l.onConnStateChange(device, state, "打印机报告");
  }

  @Override
  public void onDeviceDiscovery(PrinterCallback.JobEvent state, Object object) {
    log.verboseFormat("onDeviceDiscovery(%s, %s)", state, object);
    PrinterListener l = getListener();
    if (l != null)
      l.onDeviceDiscovery(state, object);
    // A found device whose name equals the filter name is connected, through the same path as
    // connectDevice.
    if (state == PrinterCallback.JobEvent.Info && object != null &&
        nameFilter != null) {
      PrinterDevice device = (PrinterDevice) object;
      if (device.getName() != null && device.getName().equals(
          nameFilter.name)) {
        Tracer.trace("DEVICEDISCOVER:");
        connectDevice(device);
      }
    }
  }

  @Override
  public void onPrintProgress(PrinterDevice device, Bitmap bitmap, PrintStage state,
                              Object object) {
    log.verboseFormat("onPrintProgress(%s, %s, %s, %s)", device, bitmap,
        state, object);
    Tracer.trace("PRINTPROGRESS");
    PrinterListener l = getListener();
    if (l != null)
      l.onPrintProgress(device, bitmap, state, object);
  }

  @Override
  public void onPrinterDiscovery(PrinterDevice device, DiscoveredPrinter d) {
    log.verboseFormat("onPrinterDiscovery(%s, %s)", device, d);
    Tracer.trace("PRINTDISCOVERY");
    PrinterListener l = getListener();
    if (l != null)
      l.onPrinterDiscovery(device, d);
  }

  @Override
  public void onPrinterParamChanged(PrinterDevice device, PrinterParams previous,
                                    PrinterParams current) {
    log.verboseFormat("onPrinterParamChanged(%s, %s, %s)", device, previous,
        current);
    Tracer.trace("PARAMCHAGED:");
    PrinterListener l = getListener();
    if (l != null)
      l.onPrinterParamChanged(device, previous, current);
  }

  @Override
  public void onPrinterRespond(PrinterDevice device, PrinterParam param, Object object) {
    log.verboseFormat("onPrinterRespond(%s, %s)", device, param + "");
    // State and reply callbacks reset notifier.
    notifier.reset();
    Tracer.trace("STATECHANGE:" + param);
    PrinterListener l = getListener();
    if (l != null)
      l.onPrinterRespond(device, param, object);
  }

  @Override
  public void onPrinterStateChange(PrinterDevice device, PrinterState state,
                                   Object object) {
    log.verboseFormat("onPrinterConnStatusChange(%s, %s)", device, state + "");
    notifier.reset();
    Tracer.trace("STATECHANGE:" + state);
    PrinterListener l = getListener();
    if (l != null)
      l.onPrinterStateChange(device, state, object);
  }

  @Override
  public void onSetParamProgress(PrinterDevice device, PrinterCallback.JobEvent state) {
    log.verboseFormat("onSetParamProgress(%s, %s)", device, state);
    Tracer.trace("SETPARAMPROGRESS:");
    PrinterListener l = getListener();
    if (l != null)
      l.onSetParamProgress(device, state);
  }

  /**
   * Print request payload: the page bitmap and options such as PRINT_COPIES.
   */
  protected class PrintJob {
    public Bitmap bitmap;
    public Bundle options;
  }

  /**
   * Name a discovered device must equal for onDeviceDiscovery to connect to it.
   */
  protected class NameFilter {
    public String name;
  }

  protected class BondRequest {
    public final PrinterDevice device;
    public final String pin;

    public BondRequest(PrinterDevice device, String pin) {
      // An empty PIN falls back to "0000".
      if (TextUtils.isEmpty(pin))
        pin = "0000";
      this.device = device;
      this.pin = pin;
    }

    public BondRequest(String address, String pin) {
      // An address-only request pairs with an SPP device.
      this(new PrinterDevice(address, PrinterType.SPP), pin);
    }
  }
}
