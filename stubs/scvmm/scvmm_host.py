#!/usr/bin/env python3
"""Stand-in for an SCVMM host: the Windows server running System Center Virtual Machine Manager,
which the SCVMM client commands over WinRM (WS-Management SOAP) with PowerShell.

It listens on 127.0.0.1 over HTTPS, logs in the account of the inventory file with NTLMv2 and
runs the remote shell protocol (Create, Command, Receive, Signal, Delete) for the command line
`powershell [-NoProfile] [-NonInteractive] -EncodedCommand <base64>`. The PowerShell it knows:
`Import-Module VirtualMachineManager`, `hostname`, and pipelines of Get-SCVMHost,
Get-SCVirtualMachine, Get-SCVirtualDiskDrive or Get-SCVirtualNetworkAdapter | Where-Object
{ $_.<property path> -eq "<text>" } | Select-Object @{Name='<name>';Expression={<expression>}}, ...
| ConvertTo-Json [-Depth N], over objects built from the inventory (inventory.json beside this
file: hosts, host groups, VMs, disks and network adapters with their metric values). Any other
command fails with PowerShell's error text and exit code 1.

Start: /usr/bin/python3 stubs/scvmm/scvmm_host.py --cert FILE [--port N] [--inventory FILE]
It writes a self-signed certificate for 127.0.0.1 to FILE (clients take it as
REQUESTS_CA_BUNDLE) and prints "port N" once it listens (port 0, the default, takes a free one).
"""
import argparse
import base64
import ctypes
import ctypes.util
import datetime
import hashlib
import hmac
import json
import os
import re
import ssl
import struct
import subprocess
import sys
import uuid
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SQ, DQ = "'\u2018\u2019\u201a\u201b", '"\u201c\u201d\u201e'
STRING = "[{0}](?:[^{0}]|[{0}]{{2}})*[{0}]|[{1}](?:[^{1}`]|`.|[{1}]{{2}})*[{1}]".format(SQ, DQ)
MEMBER = re.compile(r"\.(\w+|%s)(\((%s)?\))?" % (STRING, STRING))
NS = {'s': 'http://www.w3.org/2003/05/soap-envelope', 'a': 'http://schemas.xmlsoap.org/ws/2004/08/addressing',
      'w': 'http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd',
      'rsp': 'http://schemas.microsoft.com/wbem/wsman/1/windows/shell',
      'x': 'http://schemas.xmlsoap.org/ws/2004/09/transfer'}
SHELL_URI = 'http://schemas.microsoft.com/wbem/wsman/1/windows/shell/cmd'


class PSError(Exception):
    pass


def split_top(text, seps):
    """Splits text at the characters of seps that stand outside quotes, braces and parentheses."""
    parts, depth, quote, start, i = [], 0, None, 0, 0
    while i < len(text):
        c = text[i]
        if quote:
            if c == '`' and quote == DQ:
                i += 1
            elif c in quote:
                quote = None
        elif c in SQ or c in DQ:
            quote = SQ if c in SQ else DQ
        elif c in '({':
            depth += 1
        elif c in ')}':
            depth -= 1
        elif c in seps and depth == 0:
            parts.append(text[start:i])
            start = i + 1
        i += 1
    parts.append(text[start:])
    return [p.strip() for p in parts if p.strip()]


def string_value(literal):
    body = literal[1:-1]
    if literal[0] in SQ:
        return re.sub('([%s])[%s]' % (SQ, SQ), r'\1', body)
    return re.sub('`(.)|([%s])[%s]' % (DQ, DQ),
                  lambda m: {'n': '\n', 't': '\t', '0': '\0'}.get(m.group(1), m.group(1) or m.group(2)), body)


def member(value, name):
    """A property as PowerShell reads it: names in any case, $null where the object has none."""
    if isinstance(value, dict):
        return next((v for k, v in value.items() if k.lower() == name.lower()), None)
    return None


def call(value, name, arg):
    if isinstance(value, datetime.datetime) and name.lower() == 'touniversaltime' and arg is None:
        return value.astimezone(datetime.timezone.utc)
    if isinstance(value, datetime.datetime) and name.lower() == 'tostring' and arg == 'o':
        zone = 'Z' if value.utcoffset() == datetime.timedelta(0) else value.strftime('%z')[:3] + ':' + value.strftime('%z')[3:]
        return value.strftime('%Y-%m-%dT%H:%M:%S.') + '%07d' % (value.microsecond * 10) + zone
    raise PSError("Method invocation failed because the object does not contain a method named '%s'." % name)


def evaluate(expr, obj):
    """$_ or (Get-Date), then .Property, .'Property' and .Method('arg') steps."""
    if expr.startswith('$_'):
        value, rest = obj, expr[2:]
    elif expr.lower().startswith('(get-date)'):
        value, rest = datetime.datetime.now().astimezone(), expr[len('(get-date)'):]
    else:
        raise PSError("The expression '%s' is not supported." % expr)
    while rest:
        m = MEMBER.match(rest)
        if not m:
            raise PSError("Unexpected token '%s' in expression or statement." % rest)
        name = string_value(m.group(1)) if not re.match(r'\w', m.group(1)) else m.group(1)
        if m.group(2):
            value = call(value, name, string_value(m.group(3)) if m.group(3) else None)
        else:
            value = member(value, name)
        rest = rest[m.end():]
    return value


def block(text, cmdlet):
    if not (text.startswith('{') and text.endswith('}')):
        raise PSError("%s : A script block is expected, not '%s'." % (cmdlet, text))
    return text[1:-1].strip()


def where(objects, args):
    m = re.fullmatch(r'(\S+)\s+-eq\s+(%s)' % STRING, block(args, 'Where-Object'), re.I)
    if not m:
        raise PSError("Where-Object : The filter '%s' is not supported." % args)
    wanted = string_value(m.group(2)).lower()
    return [o for o in objects if str(evaluate(m.group(1), o)).lower() == wanted]


def select(objects, args):
    columns = []
    for item in split_top(args, ','):
        if not (item.startswith('@{') and item.endswith('}')):
            raise PSError("Select-Object : The property '%s' is not supported." % item)
        entry = dict((k.strip().lower(), v.strip()) for k, _, v in
                     (e.partition('=') for e in split_top(item[2:-1], ';')))
        if set(entry) != {'name', 'expression'} or not re.fullmatch(STRING, entry['name']):
            raise PSError("Select-Object : The hashtable '%s' needs a Name and an Expression." % item)
        columns.append((string_value(entry['name']), block(entry['expression'], 'Select-Object')))
    return [dict((name, evaluate(expr, o)) for name, expr in columns) for o in objects]


class PowerShell:
    """Runs the statements of one script against the inventory."""

    def __init__(self, inventory):
        self.inventory = inventory

    def run(self, script):
        out = []
        for statement in split_top(script, ';\n'):
            stages = split_top(statement, '|')
            verb, _, args = stages[0].partition(' ')
            if verb.lower() == 'import-module' and args.strip().lower() == 'virtualmachinemanager' and len(stages) == 1:
                continue
            if verb.lower() == 'hostname' and not args and len(stages) == 1:
                out.append(self.inventory['computername'])
                continue
            if verb.lower() == 'import-module':
                raise PSError("Import-Module : The specified module '%s' was not loaded because no valid module "
                              "file was found in any module directory." % args.strip())
            if verb.lower() not in self.inventory['cmdlets']:
                raise PSError("%s : The term '%s' is not recognized as the name of a cmdlet, function, "
                              "script file, or operable program." % (verb, verb))
            if args:
                raise PSError("%s : A parameter cannot be found that matches '%s'." % (verb, args.strip()))
            out.append(self.pipeline(self.inventory['cmdlets'][verb.lower()], stages[1:]))
        return '\n'.join(out) + '\n' if out else ''

    @staticmethod
    def pipeline(objects, stages):
        for i, stage in enumerate(stages):
            cmdlet, _, args = stage.partition(' ')
            if cmdlet.lower() == 'where-object':
                objects = where(objects, args.strip())
            elif cmdlet.lower() == 'select-object':
                objects = select(objects, args.strip())
            elif cmdlet.lower() == 'convertto-json' and i == len(stages) - 1 and \
                    re.fullmatch(r'(-Depth\s+\d+)?', args.strip(), re.I):
                return json.dumps(objects[0] if len(objects) == 1 else objects, indent=4) if objects else ''
            else:
                raise PSError("%s : The stage '%s' is not supported." % (cmdlet, stage))
        raise PSError('The pipeline must end in ConvertTo-Json.')


def load_inventory(path):
    """PowerShell-like objects: ID as a Guid object, references as the objects they name."""
    with open(path) as f:
        inv = json.load(f)

    def objects(rows, field, named):
        return [dict(row, ID={'Guid': row['ID']}, **{field: named[row[field]]}) for row in rows]

    groups = dict((p, {'Name': p.rsplit('\\', 1)[-1], 'Path': p}) for p in inv['hostGroups'])
    hosts = objects(inv['hosts'], 'HostGroup', groups)
    vms = objects(inv['vms'], 'VMHost', dict((h['Name'], h) for h in hosts))
    vm_named = dict((v['Name'], v) for v in vms)
    return {'computername': inv['computerName'], 'login': inv['login'], 'cmdlets': {
        'get-scvmhost': hosts, 'get-scvirtualmachine': vms,
        'get-scvirtualdiskdrive': objects(inv['disks'], 'VM', vm_named),
        'get-scvirtualnetworkadapter': objects(inv['adapters'], 'VM', vm_named)}}


def run_command_line(line, powershell):
    """cmd.exe's view of a command line: only powershell is known. Returns stdout, stderr, exit code."""
    words = line.split()
    if not words or words[0].lower() not in ('powershell', 'powershell.exe'):
        return '', "'%s' is not recognized as an internal or external command,\r\noperable program or batch file.\r\n" \
            % (words[0] if words else ''), 1
    options = [w.lower() for w in words[1:-1]]
    if not options or not 'encodedcommand'.startswith(options[-1][1:] or '?') or \
            any(o not in ('-noprofile', '-noninteractive') for o in options[:-1]):
        return '', 'powershell: the options %s are not supported.\r\n' % ' '.join(words[1:]), 1
    try:
        return powershell.run(base64.b64decode(words[-1]).decode('utf-16-le')), '', 0
    except PSError as e:
        return '', str(e) + '\r\n', 1


class NtlmLogin:
    """The server side of NTLMv2 (MS-NLMP) for one account."""
    FLAGS = 0x1 | 0x4 | 0x200 | 0x8000 | 0x10000 | 0x80000 | 0x800000

    def __init__(self, computer, login):
        self.computer, self.domain, self.user = computer, login['domain'], login['username']
        self.password = login['password']

    def challenge_message(self, challenge):
        def av(av_id, text):
            return struct.pack('<HH', av_id, len(text.encode('utf-16-le'))) + text.encode('utf-16-le')
        info = av(2, self.domain) + av(1, self.computer) + av(3, self.computer.lower()) + struct.pack('<HH', 0, 0)
        target = self.domain.encode('utf-16-le')
        return b'NTLMSSP\0' + struct.pack('<IHHII', 2, len(target), len(target), 48, self.FLAGS) + challenge + \
            bytes(8) + struct.pack('<HHI', len(info), len(info), 48 + len(target)) + target + info

    def accepts(self, msg, challenge):
        def field(offset):
            length, _, start = struct.unpack('<HHI', msg[offset:offset + 8])
            return msg[start:start + length]
        nt, domain, user = field(20), field(28).decode('utf-16-le'), field(36).decode('utf-16-le')
        if challenge is None or len(nt) <= 24 or user.lower() != self.user.lower() \
                or domain.lower() != self.domain.lower():
            return False
        nt_hash = hashlib.new('md4', self.password.encode('utf-16-le')).digest()
        key = hmac.new(nt_hash, (user.upper() + domain).encode('utf-16-le'), 'md5').digest()
        return hmac.compare_digest(hmac.new(key, challenge + nt[16:], 'md5').digest(), nt[:16])


class WinRM:
    """The remote shell operations of WS-Management; each returns an HTTP status and a SOAP envelope."""

    def __init__(self, powershell):
        self.powershell, self.shells = powershell, {}

    def handle(self, body):
        request = ET.fromstring(body)
        action = request.findtext('s:Header/a:Action', '', NS)
        message_id = request.findtext('s:Header/a:MessageID', '', NS)
        shell_id = request.findtext('s:Header/w:SelectorSet/w:Selector[@Name="ShellId"]', None, NS)
        operation = action.rsplit('/', 1)[-1]
        if request.findtext('s:Header/w:ResourceURI', '', NS) != SHELL_URI or \
                operation not in ('Create', 'Command', 'Receive', 'Signal', 'Delete'):
            return self.fault('The WS-Management service does not support the request.', message_id)
        if operation != 'Create' and shell_id not in self.shells:
            return self.fault('The request contained invalid selectors for the resource.', message_id)
        return 200, self.envelope(action + 'Response', message_id,
                                  getattr(self, operation.lower())(request.find('s:Body', NS), shell_id, request))

    def create(self, body, shell_id, request):
        shell_id = str(uuid.uuid4()).upper()
        codepage = request.findtext('s:Header/w:OptionSet/w:Option[@Name="WINRS_CODEPAGE"]', '437', NS)
        self.shells[shell_id] = {'encoding': 'utf-8' if codepage == '65001' else 'cp' + codepage, 'commands': {}}
        return ('<x:ResourceCreated><a:Address>%s</a:Address><a:ReferenceParameters><w:ResourceURI>%s'
                '</w:ResourceURI><w:SelectorSet><w:Selector Name="ShellId">%s</w:Selector></w:SelectorSet>'
                '</a:ReferenceParameters></x:ResourceCreated>') % (NS['a'] + '/role/anonymous', SHELL_URI, shell_id)

    def command(self, body, shell_id, request):
        line = body.findtext('rsp:CommandLine/rsp:Command', '', NS) + ' ' + \
            body.findtext('rsp:CommandLine/rsp:Arguments', '', NS)
        command_id = str(uuid.uuid4()).upper()
        self.shells[shell_id]['commands'][command_id] = run_command_line(line.strip(), self.powershell)
        return '<rsp:CommandResponse><rsp:CommandId>%s</rsp:CommandId></rsp:CommandResponse>' % command_id

    def receive(self, body, shell_id, request):
        command_id = body.find('rsp:Receive/rsp:DesiredStream', NS).get('CommandId')
        out, err, code = self.shells[shell_id]['commands'].get(command_id, ('', 'no such command', 1))
        encoding = self.shells[shell_id]['encoding']
        streams = ''.join('<rsp:Stream Name="%s" CommandId="%s">%s</rsp:Stream>' % (
            name, command_id, base64.b64encode(text.encode(encoding, 'replace')).decode()) for name, text in
            (('stdout', out), ('stderr', err)) if text)
        return ('<rsp:ReceiveResponse>%s<rsp:Stream Name="stdout" CommandId="%s" End="true"/>'
                '<rsp:Stream Name="stderr" CommandId="%s" End="true"/><rsp:CommandState CommandId="%s" '
                'State="%s/CommandState/Done"><rsp:ExitCode>%d</rsp:ExitCode></rsp:CommandState>'
                '</rsp:ReceiveResponse>') % (streams, command_id, command_id, command_id, NS['rsp'], code)

    def signal(self, body, shell_id, request):
        self.shells[shell_id]['commands'].pop(body.find('rsp:Signal', NS).get('CommandId'), None)
        return '<rsp:SignalResponse/>'

    def delete(self, body, shell_id, request):
        del self.shells[shell_id]
        return ''

    @staticmethod
    def envelope(action, relates_to, body):
        return ('<s:Envelope %s><s:Header><a:Action>%s</a:Action><a:MessageID>uuid:%s</a:MessageID>'
                '<a:RelatesTo>%s</a:RelatesTo></s:Header><s:Body>%s</s:Body></s:Envelope>') % (
            ' '.join('xmlns:%s="%s"' % kv for kv in NS.items()), action, uuid.uuid4(), relates_to, body)

    def fault(self, reason, relates_to):
        return 500, self.envelope(NS['a'] + '/fault', relates_to, (
            '<s:Fault><s:Code><s:Value>s:Sender</s:Value></s:Code><s:Reason><s:Text xml:lang="en-US">%s'
            '</s:Text></s:Reason></s:Fault>') % reason)


class Handler(BaseHTTPRequestHandler):
    """One keep-alive connection: NTLM's three steps, then the SOAP request of the third."""
    protocol_version = 'HTTP/1.1'
    challenge = None

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        scheme, _, token = (self.headers.get('Authorization') or '').partition(' ')
        msg = base64.b64decode(token) if scheme.lower() in ('negotiate', 'ntlm') and token else b''
        if msg[8:12] == struct.pack('<I', 1):
            self.challenge = os.urandom(8)
            challenge = base64.b64encode(self.server.login.challenge_message(self.challenge)).decode()
            return self.reply(401, b'', scheme + ' ' + challenge)
        challenge, self.challenge = self.challenge, None
        if msg[8:12] != struct.pack('<I', 3) or not self.server.login.accepts(msg, challenge):
            return self.reply(401, b'', 'Negotiate')
        if self.path.rstrip('/').lower() != '/wsman':
            return self.reply(404, b'')
        status, envelope = self.server.winrm.handle(body)
        self.reply(status, envelope.encode('utf-8'))

    def reply(self, status, payload, authenticate=None):
        self.send_response(status)
        if authenticate:
            self.send_header('WWW-Authenticate', authenticate)
        self.send_header('Content-Type', 'application/soap+xml;charset=UTF-8')
        self.send_header('Content-Length', str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def log_message(self, format, *args):
        pass


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description='SCVMM host stand-in (WinRM over HTTPS on 127.0.0.1)')
    parser.add_argument('--cert', required=True, help='where to write the self-signed certificate (PEM)')
    parser.add_argument('--port', type=int, default=0)
    parser.add_argument('--inventory', default=os.path.join(here, 'inventory.json'))
    args = parser.parse_args()
    try:
        hashlib.new('md4')
    except ValueError:  # OpenSSL 3 keeps MD4, which NTLM needs, in its legacy provider
        [ctypes.CDLL(ctypes.util.find_library('crypto')).OSSL_PROVIDER_load(None, p) for p in (b'legacy', b'default')]
    inventory = load_inventory(args.inventory)
    os.makedirs(os.path.dirname(os.path.abspath(args.cert)), exist_ok=True)
    key = args.cert + '.key'
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'ec', '-pkeyopt', 'ec_paramgen_curve:prime256v1',
                    '-nodes', '-days', '2', '-subj', '/CN=127.0.0.1', '-addext',
                    'subjectAltName=IP:127.0.0.1,DNS:localhost', '-keyout', key, '-out', args.cert],
                   check=True, capture_output=True)
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.login = NtlmLogin(inventory['computername'], inventory['login'])
    server.winrm = WinRM(PowerShell(inventory))
    print('port %d' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    sys.exit(main())
